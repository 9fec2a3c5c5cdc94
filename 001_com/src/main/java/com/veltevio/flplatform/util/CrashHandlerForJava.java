package com.veltevio.flplatform.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.lang.reflect.Field;
import java.util.Properties;

/**
 * Crash support for the game: the device facts a crash report carries, and the delayed kill after
 * a native crash.
 */
public class CrashHandlerForJava {
    /** Time the native side has to write its dump before the process is killed. */
    private static final long KILL_DELAY_MS = 3000;
    private static final CrashHandlerForJava INSTANCE = new CrashHandlerForJava();

    public static CrashHandlerForJava getInstance() {
        return INSTANCE;
    }

    /**
     * @return each Build field's value under its name, and the app's versionName and versionCode
     */
    public static Properties collectCrashDeviceInfo(Context context) {
        Properties info = new Properties();
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            info.put("versionName", String.valueOf(pi.versionName));
            info.put("versionCode", String.valueOf(pi.versionCode));
        } catch (Exception e) {
            LogUtil.log("collectCrashDeviceInfo " + e);
        }
        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                info.put(field.getName(), String.valueOf(field.get(null)));
            } catch (Exception e) {
                LogUtil.log("collectCrashDeviceInfo " + field.getName() + " " + e);
            }
        }
        return info;
    }

    public void delayToKill() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Process.killProcess(Process.myPid());
                System.exit(10);
            }
        }, KILL_DELAY_MS);
    }
}
