package com.veltevio.flplatform.util;

import android.util.Log;

import com.veltevio.flplatform.core.Config;

/**
 * Debug log, written only while Config.GLOBAL_DEBUG_FLAG is set.
 */
public class LogUtil {
    public static void log(String msg) {
        if (Config.GLOBAL_DEBUG_FLAG) {
            Log.d("FLPlatform", msg);
        }
    }
}
