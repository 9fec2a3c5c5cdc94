/*
 * Holds constant strings for client parameters: the orientation key and its values, SDK and
 * framework version strings, the OS name, and a device description that is built from Build fields
 * when the class loads.
 */
package cn.uc.paysdk.common;

import android.os.Build;

/**
 * DexLoader passes CLIENT_PARAM_KEY_VE to each dispatcher's register call.
 */
public final class CommonConst {		
	public static final String ABOUT_BLANK = "about:blank";
	
	
	// 客户端参数key-竖屏参数
	public static final String ORIENT = "orient";

	// 客户端参数value-客户端竖屏
	public static final String ORIENT_PORTRAIT = "P";

	// 客户端参数value-客户端横屏
	public static final String ORIENT_LANDSCAPE = "L";

	// 客户端参数key-sdk版本
	public static String CLIENT_PARAM_KEY_VE = "1.0.0";

	// 客户端参数-操作系统
	public static final String CLIENT_PARAM_KEY_OS = "android";
	
	// 客户端框架版本
	public static String MVE = "ugpsdk_1.0.0";

	// 客户端参数key-Android操作系统版本
	public static final String CLIENT_PARAM_KEY_FR = "API Level-"
			+ android.os.Build.VERSION.SDK + " - " + Build.MANUFACTURER + "-" + android.os.Build.VERSION.RELEASE;

	// 客户端参数key-手机模块编号
	public static final String CLIENT_PARAM_KEY_EX_MODEL = android.os.Build.MODEL;
}
