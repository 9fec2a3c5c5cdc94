package com.veltevio.flplatform.util;

import android.os.Bundle;
import android.os.Message;

/**
 * Builds handler messages; the data bundle goes in msg.obj.
 */
public class MessageUtil {
    public static Message makeMessage(int what) {
        return makeMessage(what, null);
    }

    public static Message makeMessage(int what, Bundle data) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.obj = data;
        return msg;
    }
}
