/*
 * Loads the UI string table for the device locale into a static map that getString reads by key.
 * getInstance keeps one loader per process, holding the first Context it was given. loadLanguage
 * must run before getString returns anything but null. The map is static and never cleared, so
 * repeated loads merge new entries over old ones.
 */
package cn.uc.paysdk.lib.loaders;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.lang.ArabicStrings;
import cn.uc.paysdk.lib.lang.ChineseStrings;
import cn.uc.paysdk.lib.lang.EnglishStrings;

import java.util.HashMap;
import java.util.Locale;

/**
 * 资源加载器
 */
public class ResourceLoader {
	/** Default language */
	public final static String DEFAULT_LANGUAGE = "strings_zh_CN";
	/** Language prefix */
	public final static String PREFIX_LANGUAGE = "strings_";
	/** Language Resource PAth */
	public final static String LANGUAGE_RESOURCE_PATH = "com/ninegame/payment/sdk/language/";
	

	/** Supported Language Map */
	public static HashMap<String, String> languageMap = new HashMap<String, String>();

	/** ResourceLoader instance */
	static ResourceLoader mInstance = null;
	/** Context */
	Context mContext = null;

	/** Country */
	String mCountry = "CN";
	/** Language */
	String mLanguage = "zh";

	/**
	 * constructor
	 * 
	 * @param context
	 */
	private ResourceLoader(Context context) {
		this.mContext = context;
	}

	/**
	 * Later calls ignore their context argument and return the loader made from the first one.
	 */
	public synchronized static ResourceLoader getInstance(Context context) {
		if (null == mInstance) {
			mInstance = new ResourceLoader(context);
		}

		return mInstance;
	}

	/**
	 * get resource string
	 * 
	 * @param key
	 *            resource id
	 * @return value
	 */
	public static String getString(String key) {
		// Returns null for unknown keys, and for every key before loadLanguage has filled the map.
		if (languageMap.containsKey(key)) {
			return languageMap.get(key);
		}
		return null;
	}

	/**
	 * Load Language Resources
	 * 
	 * @throws SDKError
	 */
	public void loadLanguage() throws SDKError {

		if (null == mContext) {
			throw new SDKError("Context is null!", 4101);
		}

		// 加载语言包
		mLanguage = Locale.getDefault().getLanguage();
		mCountry = Locale.getDefault().getCountry();

		// Empty locale parts fall back to zh and CN, so the key built below always has both parts.
		if (TextUtils.isEmpty(mLanguage)) {
			mLanguage = "zh";
		}
		if (TextUtils.isEmpty(mCountry)) {
			mCountry = "CN";
		}

		// For an en_US device this yields strings_en_US; only its suffix is tested below.
		String lanageResourceStr = PREFIX_LANGUAGE + mLanguage + "_" + mCountry;

		// Every English locale, whatever its country, gets the English table.
		if (mLanguage.equalsIgnoreCase("en")) {
			if (lanageResourceStr.endsWith("_en_US")) {
				languageMap.putAll(EnglishStrings.STRINGS);
			} else if (lanageResourceStr.endsWith("_en_GB")) {
				languageMap.putAll(EnglishStrings.STRINGS);
			} else {
				languageMap.putAll(EnglishStrings.STRINGS);
			}
		}

		if (mLanguage.equalsIgnoreCase("zh")) {
			// Only zh_CN loads Chinese here; zh_HK and zh_TW add nothing and rely on the final
			// fallback when the map is still empty.
			if (lanageResourceStr.endsWith("_zh_CN")) {
				languageMap.putAll(ChineseStrings.STRINGS);
			} else if (lanageResourceStr.endsWith("_zh_HK")) {
			} else if (lanageResourceStr.endsWith("_zh_TW")) {
			}
		}

		if (mLanguage.equalsIgnoreCase("ar")) {
			// Arabic devices get English when the SDK version string starts with 2., otherwise the
			// Arabic table.
			if (!TextUtils.isEmpty(AppHolder.sdkVersion) && AppHolder.sdkVersion.startsWith("2.")) {
				languageMap.putAll(EnglishStrings.STRINGS);
			} else {
				languageMap.putAll(ArabicStrings.STRINGS);
			}
		}

		// Any other language, or a zh variant other than CN, ends with the Chinese table unless an
		// earlier load left entries in the map.
		if (languageMap.size() <= 0) {
			languageMap.putAll(ChineseStrings.STRINGS);// 默认中文
		}
	}
}
