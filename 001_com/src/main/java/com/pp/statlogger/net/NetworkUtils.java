/*
 * Reads connectivity through ConnectivityManager: getActiveNetworkInfo returns the active network
 * or, when that is missing or not connected, the first connected entry from getAllNetworkInfo, and
 * the Wi-Fi and mobile checks test the type of whichever one it returns.
 */
package com.pp.statlogger.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

	public static boolean isMobileConnected(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		// The network tested may be the fallback found by getActiveNetworkInfo rather than the
		// system's active one.
		return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
	}
	
	public static boolean isWifiConnected(Context context) {
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		return networkInfo != null && networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
	}
	
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		NetworkInfo activeNetwork = null;
		try {
			ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connMgr !=null) {
				activeNetwork = connMgr.getActiveNetworkInfo();
				// fall back to any connected network
				if(activeNetwork == null || !activeNetwork.isConnected()) {
					NetworkInfo[] infos = connMgr.getAllNetworkInfo();
					if(infos != null) {
						for (int i = 0; i < infos.length; i++) {
							if (infos[i] != null && infos[i].isConnected()) {
								activeNetwork = infos[i];
								break;
							}
						}
					} else {
						// A null list gives null, even when an active but unconnected network was
						// found.
						activeNetwork = null;
					}
				}
			}
		} catch (Exception e) {
			// Any exception, such as a SecurityException without network-state permission or a
			// null context, yields null, so callers see no connection.
			e.printStackTrace();
			activeNetwork = null;
		}
		return activeNetwork;
	}
	
	public static boolean isNetworkConnected(Context context){
		NetworkInfo activeNetwork = getActiveNetworkInfo(context);
		return activeNetwork != null && activeNetwork.isConnected();
	}
}
