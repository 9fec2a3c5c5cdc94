/*
 * Holds the SDK's fixed service URLs and preference keys, and stores the channel id in a private
 * SharedPreferences file. redirect swaps the scheme, host and port of the log or pay URL for
 * logServer or apiServer when that field is set. The preferences object is created once on first
 * use, under the class lock, and needs AppHolder.appContext.
 */
package cn.uc.paysdk.lib.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.paysdk.lib.app.AppHolder;

public class SdkPrefs {

	public static final String API_URL = "https://service.example/game/psdk/api.htm";
	public static final String LOG_URL = "http://log.service.example/game/psdk/log.htm";
	public static final String SMS_SEND_TIME_KEY = "SMSSendTime";
	public static final String LAST_SEND_TIME_KEY = "lastSendTime";
	public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final String PREFS_NAME = "cn.uc.paysdk.pref";

    public static final String SHARED_CHANNEL_ID_KEY = "shared_channel_id";
    public static final String CHANNEL_ID_KEY = "key_channel_id";
    public static final String UUID_KEY = "key_uuid";
    public static final String PAY_TYPE_KEY = "pay_type";
    public static final String COUNTRY_VALUE_KEY = "country_value";
    public static final String CURRENCY_VALUE_KEY = "currency_value";
    public static final String SCREEN_ORIENTATION_KEY = "screen_orientation";

	private static SharedPreferences preferences = null;

	/**
	 * The log collector (log.htm) and the pay gateway (api.htm) as "http://host:port"; null keeps
	 * the addresses written in the code.
	 */
	public static String logServer = null;
	public static String apiServer = null;

	/**
	 * @return the URL on the server its group is set to, or the URL as it is
	 */
	public static String redirect(String url) {
		// The suffix picks the group: "/log.htm" uses logServer and "/api.htm" uses apiServer. Any
		// other URL gets no server and is returned unchanged.
		String server = url.endsWith("/log.htm") ? logServer : url.endsWith("/api.htm") ? apiServer : null;
		// The path is cut from the first '/' after "//", so the server value replaces scheme, host
		// and port while the path and anything after it are kept.
		return server == null ? url : server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
	}

	/**
	 * Synchronized with the other static methods, so only one SharedPreferences lookup happens
	 * even under concurrent first use.
	 */
	private static synchronized void initPreferences() {
		if (preferences == null) {
			if (AppHolder.appContext != null) {
				preferences = AppHolder.appContext.getSharedPreferences(
						PREFS_NAME, Context.MODE_PRIVATE);
			}
		}
	}
	public static synchronized void saveChannelId(String channelId) {
		if(preferences == null) {
			// initPreferences leaves preferences null when AppHolder.appContext is null, so the
			// context must be set before this call.
			initPreferences();
		}
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString(CHANNEL_ID_KEY, channelId);
		// commit writes to disk synchronously on the calling thread, and its boolean result is
		// ignored here.
		editor.commit();
	}
}
