package cn.uc.paysdk.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import org.apache.http.HttpHost;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network facts for the pay SDK's transport and reports: connectivity, the carrier proxy of a
 * mobile network (from the http.proxyHost and http.proxyPort settings), APN, subtype and address.
 */
public class NetworkUtils {

	private static NetworkInfo activeNetwork(Context context) {
		try {
			return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		} catch (Exception e) {
			return null;
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static boolean isProxyNetwork(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.getType() == ConnectivityManager.TYPE_MOBILE
				&& !TextUtils.isEmpty(getProxyHost(context));
	}

	public static String getProxyHost(Context context) {
		return System.getProperty("http.proxyHost");
	}

	public static int getProxyPort(Context context) {
		try {
			return Integer.parseInt(System.getProperty("http.proxyPort"));
		} catch (NumberFormatException e) {
			return 80;
		}
	}

	/**
	 * @return the carrier proxy, or null when the network has none
	 */
	public static HttpHost getProxy(Context context) {
		return isProxyNetwork(context) ? new HttpHost(getProxyHost(context), getProxyPort(context)) : null;
	}

	/**
	 * @return the APN of a mobile network, the type name of another, null with no network
	 */
	public static String getApn(Context context) {
		NetworkInfo info = activeNetwork(context);
		if (info == null) {
			return null;
		}
		return info.getExtraInfo() != null ? info.getExtraInfo() : info.getTypeName();
	}

	public static String getNetworkSubtype(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null ? null : info.getSubtypeName();
	}

	/**
	 * @return the device's first IPv4 address that is not loopback, "" when there is none
	 */
	public static String getIpAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
						return address.getHostAddress();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
