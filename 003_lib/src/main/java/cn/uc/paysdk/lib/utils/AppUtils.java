/*
 * Keeps the order service's stopped flag in two places: the static AppHolder.serviceDestroy and a
 * private preferences file, so the flag outlives the static field.
 */
package cn.uc.paysdk.lib.utils;

import android.content.Context;

import cn.uc.paysdk.lib.app.AppHolder;

/**
 * Whether the order service is stopped: AppHolder.serviceDestroy, kept in preferences too.
 */
public class AppUtils {
	private static final String PREFS_NAME = "cn.uc.paysdk.service";
	private static final String KEY_STOPPED = "stopped";

	public static void setServiceStopped(Context context, boolean stopped) {
		AppHolder.serviceDestroy = stopped;
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_STOPPED, stopped).apply();
	}

	/**
	 * Preferences win when they hold a value; otherwise the current static value is kept as the
	 * default.
	 */
	public static void syncServiceState(Context context) {
		AppHolder.serviceDestroy = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getBoolean(KEY_STOPPED, AppHolder.serviceDestroy);
	}
}
