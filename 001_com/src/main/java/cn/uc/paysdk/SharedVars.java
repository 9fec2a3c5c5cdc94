package cn.uc.paysdk;

import android.content.Context;

/**
 * The host side's shared state.
 */
public class SharedVars {
	public static boolean debugMode;
	public static Context context;
}
