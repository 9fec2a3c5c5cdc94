/*
 * Display and device helpers: converts sizes from a 720-unit-wide design to screen pixels, reads
 * the status bar height, maps a numeric operator code to a name and tests a window's fullscreen
 * flag. The conversion reads static fields shared by every caller, and updateScreenSize (or
 * initMetrics) records the real width and height. That should happen before the first conversion,
 * because the scale is computed then and kept.
 */
package cn.uc.paysdk.core.ui.display;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class DensityUtil {

	public final static float DESIGN_WIDTH = 720;
	public final static float DESIGN_HEIGHT = 1280;
	public static float sRealWidth = DESIGN_WIDTH;
	public static float sRealHeight = DESIGN_HEIGHT;
	public static boolean ready = false;
	public static float scaleOffset = 0;
	/**
	 * Zero means not yet computed. Once toScreenPixels sets it, it stays fixed even if the
	 * recorded screen size changes later.
	 */
	public static float scale = 0; // 720p 为1

	public static int toScreenPixels(int aDesign) {
		// The shorter screen side is divided by the design width, so portrait and landscape give
		// one scale. For example, 1080x1920 and 1920x1080 both give 1080 / 720 = 1.5, which turns
		// a design size of 100 into 150.
		if (scale == 0) {
			if (sRealWidth > sRealHeight) {
				scale = sRealHeight / DESIGN_WIDTH;
			} else {
				scale = sRealWidth / DESIGN_WIDTH;
			}
		}
		return Math.round(aDesign * scale);
	}

	// 获取状态栏的高度
	public static int getStatusBarHeight(Context context) {
		int height = 0;
		try {
			// Resolves the internal dimension id by reflection. Any failure is printed and 0 is
			// returned.
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			height = context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return height;
	}

	public static String getOperatorName(String imsi) {
		// Non-numeric input throws NumberFormatException. Any code not listed falls to the
		// default.
		int nMNC = Integer.parseInt(imsi);
		String result = "";
		switch (nMNC) {
		case 46000:
			result = "CHINA_MOBILE";
			break;
		case 46002:
			result = "CHINA_MOBILE";
			break;
		case 46007:
			result = "CHINA_MOBILE";
			break;

		case 46001:
			result = "CHINA_UNICOM";
			break;

		case 46006:
			result = "CHINA_UNICOM";
			break;
		case 46003:

			result = "CHINA_TELECOM";
			break;

		case 46005:

			result = "CHINA_TELECOM";
			break;
		case 46011:

			result = "CHINA_TELECOM";
			break;
		case 46020:
			result = "CHINA_TIETONG";
			break;
		default:
			result = "CHINA_MOBILE";
		}
		return result;
	}

	// 判断是否全屏
	public static boolean isFullScreen(Activity activity) {
		// FLAG_FULLSCREEN has the value 1024, so this is true exactly when that flag bit is set.
		return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 1024;
	}

	public static void updateScreenSize(Activity activity) {
		DisplayMetrics metric = activity.getResources().getDisplayMetrics();
		sRealWidth = metric.widthPixels;
		sRealHeight = metric.heightPixels;
		Log.d("ddd", "sRealWidth =" + sRealWidth + "sRealHeight ="
				+ sRealHeight);
	}

	/** The same 720-unit design scaling as toScreenPixels. */
	public static int scale(int aDesign) {
		return toScreenPixels(aDesign);
	}

	public static int dp(int aDesign) {
		return toScreenPixels(aDesign);
	}

	/** @return the language key of the SIM's operator */
	public static String getOperatorKey(String simOperator) {
		return getOperatorName(simOperator);
	}

	public static void initMetrics(Activity activity) {
		updateScreenSize(activity);
	}
}
