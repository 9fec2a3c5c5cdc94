package com.veltevio.flplatform.util;

import android.content.Context;

import com.app.channel.DeviceInfo;

/**
 * The device's open id: the device id the SDK uses (ANDROID_ID, or an id made once and kept),
 * read once.
 */
public class OpenUDID_manager {
    private static String sOpenUDID;

    public static void sync(Context context) {
        sOpenUDID = DeviceInfo.getUid(context);
    }

    public static String getOpenUDID() {
        return sOpenUDID;
    }
}
