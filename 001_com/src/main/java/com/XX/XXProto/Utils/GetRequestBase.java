package com.XX.XXProto.Utils;

import com.XX.XXProto.XXPBBase;

/**
 * The common head of a game server request: its name, code and time.
 */
public class GetRequestBase {
    public static XXPBBase.RequestBase get(String requestName) {
        return get(requestName, 0);
    }

    public static XXPBBase.RequestBase get(String requestName, int requestCode) {
        return XXPBBase.RequestBase.newBuilder().setRequestName(requestName).setRequestCode(requestCode)
                .setTimestamp(System.currentTimeMillis()).build();
    }
}
