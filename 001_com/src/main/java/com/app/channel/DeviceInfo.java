/*
 * Static lookups of device and app facts: identifiers, the app version, dip-to-pixel conversion,
 * telephony and Wi-Fi values, and the current network's generation. Each call reads the system
 * afresh. Only getUid keeps state, an id it generates and stores in the pp_device preferences
 * file. The telephony, Wi-Fi, serial and version lookups catch any exception and return null.
 */
package com.app.channel;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

/**
 * Facts about the device and the app for the SDK's requests and stat lines. Values the device
 * will not give (no permission, no SIM) are null.
 */
public class DeviceInfo {
	private static final String PREFS_NAME = "pp_device";
	private static final String PREF_UID = "uid";

	/**
	 * @return ANDROID_ID, or an id made once and kept where the device has none; never empty
	 */
	public static String getUid(Context context) {
		String uid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty ANDROID_ID is treated like a missing one and falls through to the stored id.
		if (uid != null && uid.length() > 0) {
			return uid;
		}
		SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		uid = prefs.getString(PREF_UID, null);
		// The UUID is made only on the first call without an ANDROID_ID. Later calls read it back,
		// so it stays the same until the app's data is cleared.
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			prefs.edit().putString(PREF_UID, uid).apply();
		}
		return uid;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	public static int dipToPx(Context context, double dip) {
		// Adding 0.5 before the cast rounds to the nearest pixel. For example, 10 dip at density
		// 1.5 is 15.0 plus 0.5, giving 15, and 3 dip at density 1.5 is 4.5 plus 0.5, giving 5.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5);
	}

	public static String getRoSerialNo() {
		try {
			// SystemProperties is not public API, so it is reached by reflection. Any failure,
			// such as the class or method being absent, yields null.
			return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class)
					.invoke(null, "ro.serialno");
		} catch (Exception e) {
			return null;
		}
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getImei(Context context) {
		try {
			return telephony(context).getDeviceId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getImsi(Context context) {
		try {
			return telephony(context).getSubscriberId();
		} catch (Exception e) {
			return null;
		}
	}

	public static String getMacAddress(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			return wifi.getConnectionInfo().getMacAddress();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return the mobile country code, 0 when unknown
	 */
	public static int getMcc(Context context) {
		return context.getResources().getConfiguration().mcc;
	}

	public static String getOperatorName(Context context) {
		try {
			return telephony(context).getNetworkOperatorName();
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * @return "wifi", "2g", "3g", "4g", "5g" or "mobile"; null when there is no network
	 */
	public static String getNetworkTypeDetail(Context context) {
		NetworkInfo info = NetworkUtils.getActiveNetworkInfoOrAny(context);
		if (info == null) {
			return null;
		}
		// Type is checked first, so a Wi-Fi network never reaches the mobile subtype switch.
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		switch (info.getSubtype()) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return "2g";
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
			return "3g";
		case TelephonyManager.NETWORK_TYPE_LTE:
			return "4g";
		case TelephonyManager.NETWORK_TYPE_NR:
			return "5g";
		// Any subtype not listed above, including an unknown one, gets the generic mobile label.
		default:
			return "mobile";
		}
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}
}
