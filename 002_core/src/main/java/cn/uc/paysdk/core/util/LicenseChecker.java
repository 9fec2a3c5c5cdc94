/*
 * Loads the key pair from a bundled asset. The 16-byte header and a version short are read past,
 * and the remaining bytes are decoded into a comma-separated key=value string. Each value is then
 * Base64-decoded and decrypted, and PRI and PUB are stored as the app's private and public keys.
 * Returns false only when reading or decoding throws.
 */
package cn.uc.paysdk.core.util;

import android.text.TextUtils;
import android.util.Log;

import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.text.Base64Util;
import cn.uc.paysdk.lib.codec.StringEncoder;
import cn.uc.paysdk.lib.text.StringUtil;

import java.io.DataInputStream;
import java.io.InputStream;

public class LicenseChecker {
	private static final String TAG = "PayConfigUtil";
	private static final String KEY_PRIVATE = "PRI";
	private static final String KEY_PUBLIC = "PUB";

	private static final String CONFIG_PATH = "UCPaySDK/pay.png";

	public static boolean loadConfig() {
		boolean result = false;
		try {

			InputStream is = AppHolder.appContext.getAssets().open(CONFIG_PATH);
			DataInputStream dis = new DataInputStream(is);

			byte[] header = new byte[16];
			// 读取16字节文件头
			int readlen = dis.read(header);
			// readShort sits inside the log message, so the two version bytes are consumed
			// whenever this line runs. Dropping that call would shift the payload by two bytes.
			Logs.d(TAG,"读取配置文件头[PNG_HEADER:"+new String(header, 0, readlen)+"][ver:"+dis.readShort()+"]");

			int datalen = dis.available();

			byte[] m9data = new byte[datalen];

			// A short read is only logged, and decoding goes on with the whole array.
			readlen = dis.read(m9data);
			if (readlen != m9data.length) {

				Logs.e(TAG, "读取配置文件失败：["+CONFIG_PATH+"]  m9数据长度错误");
			}

			String m9str = StringEncoder.decode(m9data);
			result = parseConfig(m9str);

		} catch (Exception e) {

			e.printStackTrace();
			Logs.e(TAG, "读取配置文件失败：["+CONFIG_PATH+"] " + e.getMessage());
		}
		return result;
	}

	private static synchronized boolean parseConfig(String config) {

		String[] items = config.split(",");
		for (String item : items) {
			// Limit 2 keeps any further '=' inside the value, so "PUB=ab=c" gives key PUB and
			// value "ab=c".
			String[] keyvalue = item.split("=", 2);
			if (2 != keyvalue.length) {
				continue;
			}
			if (StringUtil.isBlank(keyvalue[0])
					|| StringUtil.isBlank(keyvalue[1])) {
				continue;
			}
			String key = keyvalue[0].trim();
			String value = keyvalue[1].trim();
			Logs.d(TAG, "从 "+CONFIG_PATH+"中读取配置项 [" + key + "]");

			// A failed (null) decryption is still stored for PRI or PUB. When a key repeats, its
			// last value wins.
			String realValue = decryptValue(value);
			if (TextUtils.isEmpty(realValue)) {
				Logs.e(TAG, "配置项" + key + "读取失败!");
			}
			if (KEY_PRIVATE.equals(key)) {
				AppHolder.privateKey = realValue;
			} else if (KEY_PUBLIC.equals(key)) {
				AppHolder.publicKey = realValue;
			}

		}

		return true;
	}

	private static String decryptValue(String encrypted) {
		String decrypt = null;
		try {
			// The Base64 bytes become a string in the platform charset before decryption. Any
			// exception gives null.
			decrypt = StringEncoder.decrypt(new String( Base64Util
					.decode(encrypted)));
		} catch (Exception e) {
			Log.e(TAG, "m9解密密钥失败");
		}
		return decrypt;
	}
}
