/*
 * Stand-in for the Cocos2d-x engine's helper: the engine's UserDefault settings (SharedPreferences)
 * and the app's identity, read through the engine's global context.
 */
package org.cocos2dx.lib;

import android.content.Context;

public class Cocos2dxHelper {
    private static final String PREFS_NAME = "Cocos2dxPrefsFile";

    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return Cocos2dxActivity.sContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                .getBoolean(key, defaultValue);
    }

    public static int getUid() {
        return android.os.Process.myUid();
    }

    public static String getCocos2dxPackageName() {
        return Cocos2dxActivity.sContext.getPackageName();
    }
}
