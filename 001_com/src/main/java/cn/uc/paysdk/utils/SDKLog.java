package cn.uc.paysdk.utils;

import android.util.Log;

import cn.uc.paysdk.SharedVars;

/**
 * The host side's log: a info and b verbose only in debug mode; c error and d warn always.
 */
public class SDKLog {
	public static void a(String tag, String msg) {
		if (SharedVars.debugMode) {
			Log.i(tag, msg);
		}
	}

	public static void b(String tag, String msg) {
		if (SharedVars.debugMode) {
			Log.v(tag, msg);
		}
	}

	public static void c(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.w(tag, msg);
	}
}
