package com.veltevio.flplatform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.util.UUID;

/**
 * The device's open id: made once from ANDROID_ID (or a random id where there is none), then kept
 * in the app's preferences.
 */
public class OpenUDID_manager {
    private static final String PREFS_NAME = "openudid_prefs";
    private static final String PREF_KEY = "openudid";
    private static String sOpenUDID;

    public static void sync(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        sOpenUDID = prefs.getString(PREF_KEY, null);
        if (sOpenUDID == null) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            sOpenUDID = androidId != null ? androidId : UUID.randomUUID().toString();
            prefs.edit().putString(PREF_KEY, sOpenUDID).apply();
        }
    }

    public static String getOpenUDID() {
        return sOpenUDID;
    }
}
