/*
 * Keeps one shared table of error messages keyed by integer code. getInstance lazily creates a
 * single instance and falls back to the application context when given null. loadMessages swaps
 * the table for ErrorMessageTable.messages, so entries added with putMessages before it are lost,
 * and entries added after it are written into ErrorMessageTable's own array.
 */
package cn.uc.paysdk.lib.utils;

import android.content.Context;
import android.util.SparseArray;

import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.errors.ErrorMessageTable;
import cn.uc.paysdk.lib.app.AppHolder;

/**
 * 错误信息管理
 */
public class ErrorMessageHolder {

	static ErrorMessageHolder instance = null;

	private static SparseArray<String> messages = new SparseArray<String>();

	Context context = null;

	private ErrorMessageHolder(Context context) {
		if (context == null) {
			this.context = AppHolder.appContext;
		} else {
			this.context = context;
		}
	}

	/**
	 * 获取错误信息资源管理器
	 * @param context
	 * @return ErrorMessageHolder
	 */
	public static synchronized ErrorMessageHolder getInstance(Context context) {
		if (context == null) {
			context = AppHolder.appContext;
		}
		// Only the first call's context is kept; contexts passed to later calls are ignored.
		if (instance == null) {
			instance = new ErrorMessageHolder(context);
		}
		return instance;
	}

	/**
	 * 载入错误信息
	 * @throws SDKError
	 */
	public void loadMessages() throws SDKError {
		if (context == null) {
			throw new SDKError("Context is null!", 4101);
		}
		messages = ErrorMessageTable.messages;
	}

	/**
	 * 获取错误信息
	 * 
	 * @param code
	 * @return String
	 */
	public static String getMessage(int code) {
		return messages == null ? null : messages.get(code);
	}

	/**
	 * 放入错误信息ID和错误信息值
	 * @param ems
	 */
	public static void putMessages(SparseArray<String> ems) {
		if (ems != null && ems.size() > 0) {
			for (int i = 0; i < ems.size(); i++) {
				int resId = ems.keyAt(i);
				messages.put(resId, ems.get(resId));
			}
		}
	}

}
