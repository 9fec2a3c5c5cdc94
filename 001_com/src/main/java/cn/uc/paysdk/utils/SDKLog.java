package cn.uc.paysdk.utils;

import android.util.Log;

import cn.uc.paysdk.SharedVars;

/**
 * The host side's log: i info and v verbose only in debug mode; e error and w warn always.
 */
public class SDKLog {
	public static void i(String tag, String msg) {
		if (SharedVars.debugMode) {
			Log.i(tag, msg);
		}
	}

	public static void v(String tag, String msg) {
		if (SharedVars.debugMode) {
			Log.v(tag, msg);
		}
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
