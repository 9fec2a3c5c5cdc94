/*
 * Reports whether the device has a connected mobile or Wi-Fi network through ConnectivityManager.
 * Both checks share getActiveNetworkInfoOrAny, which falls back to the first connected entry of
 * getAllNetworkInfo when the active network is missing or disconnected. Each check then tests
 * isConnected and the network type.
 */
package com.app.channel;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态检测工具类。
 * 提供当前网络类型判断和活动网络信息获取功能。
 */
public class NetworkUtils {

	/**
	 * 判断当前是否连接移动网络。
	 * 优先检测活动网络，若未连接则遍历所有网络接口。
	 *
	 * @param context 应用上下文
	 * @return true表示已连接移动网络，false表示未连接或异常
	 */
	public static boolean isMobileConnected(Context context) {
		boolean result = false;

		// The helper can return a disconnected network, so isConnected is checked again here
		// before the type is compared.
		NetworkInfo activeNetwork = getActiveNetworkInfoOrAny(context);
		if (activeNetwork != null && activeNetwork.isConnected()
				&& activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
			result = true;
		}

		return result;
	}

	/**
	 * 判断当前是否连接WiFi网络。
	 * 优先检测活动网络，若未连接则遍历所有网络接口。
	 *
	 * @param context 应用上下文
	 * @return true表示已连接WiFi网络，false表示未连接或异常
	 */
	public static boolean isWifiConnected(Context context) {
		boolean result = false;
		NetworkInfo activeNetwork = getActiveNetworkInfoOrAny(context);
		if (activeNetwork != null && activeNetwork.isConnected()
				&& activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
			result = true;
		}

		return result;
	}
	
	/**
	 * 获取当前活动的网络信息。
	 * 先尝试获取默认活动网络，若未连接则遍历所有可用网络接口。
	 * 异常时返回null。
	 *
	 * @param context 应用上下文
	 * @return 已连接的NetworkInfo对象，未获取到返回null
	 */
	public static NetworkInfo getActiveNetworkInfoOrAny(Context context) {
		NetworkInfo result = null;
		try {
			ConnectivityManager manager = (ConnectivityManager) context
					.getSystemService("connectivity");

			if (manager == null) {
				result = null;
			} else {
				result = manager.getActiveNetworkInfo();
				// If nothing in the list is connected, result keeps the disconnected active info
				// rather than null; e.g. an active Wi-Fi that is down, with no other link up,
				// returns that Wi-Fi entry. A null list resets result to null.
				if (result == null || !result.isConnected()) {
					NetworkInfo[] allInfos = manager.getAllNetworkInfo();
					if (allInfos != null) {
						for (int i = 0; i < allInfos.length; i++) {
							if (allInfos[i] != null && allInfos[i].isConnected()) {
								result = allInfos[i];
								break;
							}
						}
					} else {
						result = null;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			result = null;
		}
		return result;
	}
}
