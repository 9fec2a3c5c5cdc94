package cn.uc.paysdk.lib.utils;

import android.content.Context;
import android.provider.Settings;

import cn.uc.paysdk.lib.app.AppHolder;

/**
 * Screen scaling from the 720-wide design, and the app's identity.
 */
public class ScreenUtils {
	private static final int DESIGN_WIDTH = 720;

	/**
	 * @return a size drawn for the 720-wide design, scaled to the actual width
	 */
	public static int scale(int designValue, int actualWidth) {
		return designValue * actualWidth / DESIGN_WIDTH;
	}

	public static String getPackageName() {
		return AppHolder.appContext.getPackageName();
	}

	/**
	 * @return the device's serial id (ANDROID_ID)
	 */
	public static String getSn(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			return "";
		}
	}
}
