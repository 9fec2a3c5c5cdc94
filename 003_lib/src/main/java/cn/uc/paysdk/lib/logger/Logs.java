package cn.uc.paysdk.lib.logger;

import android.text.TextUtils;

/**
 * A null or empty message is dropped before it reaches LogDispatcher.
 */
public class Logs {
	
	public static String TAG = "UGPSDK";
	
	/**
	 * activity message.
	 */
	public static void logActivity(String tag, String message) {
		if(!TextUtils.isEmpty(message)){			
			LogDispatcher.activity(tag, message);
		}
	}
	
	/**
	 * typed message: a short label for what happened and its content.
	 */
	public static void logTyped(String tag, String label, String content) {
		if(!TextUtils.isEmpty(content)){
			LogDispatcher.logTyped(tag, content, label);
		}
	}

	/**
	 * Debug message.
	 */
	public static void d(String tag, String message) {
		if(!TextUtils.isEmpty(message)){
			LogDispatcher.debug(tag, message);
		}
	}
	
	/**
	 * error message.
	 */
	public static void e(String tag, String error) {
		if(!TextUtils.isEmpty(error)){
			LogDispatcher.error(tag, error);
		}
	}
	
	/**
	 * info message.
	 */
	public static void i(String tag, String message) {
		if(!TextUtils.isEmpty(message)){
			LogDispatcher.info(tag, message);
		}
	}
	
	/**
	 * report message immediately.
	 */
	public static void im(String tag, String data) {
		if(!TextUtils.isEmpty(data)){
			LogDispatcher.reportError(tag, data);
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
			LogDispatcher.warn(tag, warning);
		}
	}
}
