package cn.uc.paysdk.lib.logger;

import android.text.TextUtils;

/**
 * A null or empty message is dropped before it reaches LogDelegate.
 */
public class Logs {
	
	public static String TAG = "UGPSDK";
	
	/**
	 * activity message.
	 */
	public static void a(String tag, String message) {
		if(!TextUtils.isEmpty(message)){			
			LogDelegate.activity(tag, message);
		}
	}
	
	/**
	 * typed message.
	 */
	public static void a(String tag, String content, String type) {
		if(!TextUtils.isEmpty(content)){
			LogDelegate.logTyped(tag, content, type);
		}
	}
	
	/**
	 * Debug message.
	 */
	public static void d(String tag, String message) {
		if(!TextUtils.isEmpty(message)){
			LogDelegate.debug(tag, message);
		}
	}
	
	/**
	 * error message.
	 */
	public static void e(String tag, String error) {
		if(!TextUtils.isEmpty(error)){
			LogDelegate.error(tag, error);
		}
	}
	
	/**
	 * info message.
	 */
	public static void i(String tag, String message) {
		if(!TextUtils.isEmpty(message)){
			LogDelegate.info(tag, message);
		}
	}
	
	/**
	 * report message immediately.
	 */
	public static void im(String tag, String data) {
		if(!TextUtils.isEmpty(data)){
			LogDelegate.report(tag, data);
		}
	}
	
	/**
	 * set debug mode
	 * @param isDebug
	 */
	public static void setDebugMode(boolean isDebug) {
		// This is passed to LogConfig, which decides what canPrint and canReport allow.
		LogConfig.setDebugMode(isDebug);
	}
	
	/**
	 * warn message.
	 */
	public static void w(String tag, String warning) {
		if(!TextUtils.isEmpty(warning)){
			LogDelegate.warn(tag, warning);
		}
	}
}
