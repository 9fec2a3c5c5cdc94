/*
 * Picks one NetworkInfo for connectivity checks: the active network if it is connected, otherwise
 * the first connected one from getAllNetworkInfo. isConnected, isMobile and isWifi each test that
 * pick.
 */
package com.pp.httploader.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static boolean isMobile(Context context) {
		NetworkInfo nInfo = getActiveNetworkInfo(context);
		return nInfo != null && nInfo.isConnected() && nInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	public static boolean isWifi(Context context) {
		NetworkInfo nInfo = getActiveNetworkInfo(context);
		return nInfo != null && nInfo.isConnected() && nInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public static NetworkInfo getActiveNetworkInfo(Context context) {
		NetworkInfo netinfo = null;

		try {
			// "connectivity" is the value of Context.CONNECTIVITY_SERVICE; any exception, such as
			// one from a null context, gives null.
			ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
			if (manager == null) {
				return null;
			} else {
				netinfo = manager.getActiveNetworkInfo();
				if (netinfo != null && netinfo.isConnected()) {
					return netinfo;
				} else {
					// fall back to any other connected network
					NetworkInfo[] infos = manager.getAllNetworkInfo();
					if (infos != null) {
						for (int i = 0; i < infos.length; ++i) {
							if (infos[i] != null && infos[i].isConnected()) {
								netinfo = infos[i];
								break;
							}
						}
					} else {
						netinfo = null;
					}

					// If no connected network is found, netinfo still holds the disconnected
					// active info from above, so callers test isConnected again.
					return netinfo;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static boolean isConnected(Context context) {
		NetworkInfo nInfo = getActiveNetworkInfo(context);
		boolean isActive = false;
		if (nInfo == null) {
			isActive = false;
		} else {
			isActive = nInfo.isConnected();
		}

		return isActive;
	}
}
