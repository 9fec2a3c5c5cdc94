package cn.uc.paysdk.setting;

import android.content.Context;

import cn.uc.paysdk.SharedVars;

/**
 * Where the SDK released its core files: empty when nothing was released to the files dir.
 */
public class SdkPreference {
	private static final String PREFS_NAME = "cn.uc.paysdk.setting";
	private static final String KEY_RELEASE_DIR = "release_dir";

	public static void setReleaseDir(String releaseDir) {
		SharedVars.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_RELEASE_DIR, releaseDir).apply();
	}

	public static String getReleaseDir() {
		return SharedVars.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
				.getString(KEY_RELEASE_DIR, "");
	}
}
