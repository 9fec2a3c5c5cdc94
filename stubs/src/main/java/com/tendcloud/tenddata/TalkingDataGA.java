/*
 * Stand-in for the game analytics service's SDK (outside code that cannot be had): the members the
 * game calls, each only logging what it would report.
 */
package com.tendcloud.tenddata;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class TalkingDataGA {
    static final String TAG = "TalkingDataGA";

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getLocalClassName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity.getLocalClassName());
    }
}
