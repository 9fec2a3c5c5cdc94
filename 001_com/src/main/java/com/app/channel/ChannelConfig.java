/*
 * Resolves a channel id and caches it in a static field, so later calls skip all file work. The
 * first line of the UCGameConfig.ini asset is hex-decoded, decrypted by PayloadCipher and stripped
 * of its "channelId=" prefix. A copy of that raw line on external storage, in a file named after
 * the bound app id, takes precedence whenever it decodes to an id. When that copy yields nothing
 * and the asset produced an id, the raw line is written there so that later reads find it.
 */
package com.app.channel;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.text.TextUtils;

import com.solvoza.sdk.PPSingleSDK;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class ChannelConfig {
	private static final String TAG = "PPChannelTools";

	private static final String EMPTY_VALUE_B = "";
	private static final String EMPTY_VALUE_C = "";
	private static final String EMPTY_VALUE_D = "";

	private static final String CACHE_DIR_PATH = ".system/ppgames";
	private static final String CONFIG_FILE_NAME = "UCGameConfig.ini";

	private static final String CHANNEL_ID_PREFIX = "channelId=";

	/**
	 * Null until the first getChannelId call completes and never reset afterwards, so later
	 * changes to the asset or the cache file are not seen.
	 */
	private static String cachedChannelId = null;

	public static String getChannelId(Context context) {
		if (cachedChannelId == null) {
			String configValue = readAssetConfigLine(context);
			String assetChannelId = decodeChannelId(configValue);

			// A config line with no prefix, or one that throws during decoding, yields null rather
			// than EMPTY_VALUE_B, so it still goes on to the cache-file lookup.
			if (EMPTY_VALUE_B.equals(assetChannelId)) {
				cachedChannelId = EMPTY_VALUE_C;
			} else {
				cachedChannelId = resolveChannelId(configValue, assetChannelId);
			}

			// Covers a null result, e.g. an asset line without the prefix and no cache file, by
			// substituting EMPTY_VALUE_D.
			if (TextUtils.isEmpty(cachedChannelId)) {
				cachedChannelId = EMPTY_VALUE_D;
			}
		}

		return cachedChannelId;
	}

	private static String readChannelIdFromFile(File file) {
		return extractChannelId(readDecodedFile(file));
	}

	private static String decodeChannelId(String encoded) {
		if (TextUtils.isEmpty(encoded)) {
			return EMPTY_VALUE_B;
		}
		String decoded = decryptChannelId(encoded);
		return extractChannelId(decoded);
	}

	private static String resolveChannelId(String configValue, String assetChannelId) {
		String result = assetChannelId;
		File externalDir = Environment.getExternalStorageDirectory();
		if (externalDir != null) {
			File cacheDir = new File(externalDir, CACHE_DIR_PATH);
			if (!cacheDir.exists()) {
				cacheDir.mkdirs();
			}

			// Concatenating the string constant turns the bound app id into the file name, so each
			// bound app id gets its own cache file under CACHE_DIR_PATH.
			String appId = PPSingleSDK.getInstance().getBindAppId() + EMPTY_VALUE_B;
			File cacheFile = new File(cacheDir, appId);
			String cached = readChannelIdFromFile(cacheFile);

			// The cached value wins over the asset id; e.g. if the asset gives "1001" but the file
			// decodes to "2002", then "2002" is returned.
			if (!TextUtils.isEmpty(cached)) {
				result = cached;
			} else if (!TextUtils.isEmpty(assetChannelId)) {
				// Stores the still-encoded asset line, not the decoded id, so
				// readChannelIdFromFile can read it back through the same hex and cipher steps.
				writeChannelFile(cacheFile, configValue);
			}
		}
		return result;
	}

	private static void writeChannelFile(File file, String configValue) {
		FileOutputStream fos = null;
		try {
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			fos = new FileOutputStream(file.getAbsoluteFile());
			// The stream opens without append mode, so it replaces any earlier content. Failures
			// are printed and swallowed.
			fos.write(configValue.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static String getAssetChannelId(Context context) {
		String configValue = readAssetConfigLine(context);
		return decodeChannelId(configValue);
	}

	/**
	 * Returns null when the file is absent or its first line is empty; otherwise it returns the
	 * decrypted text, which does not yet have the prefix stripped.
	 */
	private static String readDecodedFile(File file) {
		String encoded = null;
		if (file != null && file.exists()) {
			encoded = readFirstLine(file);
			if (!TextUtils.isEmpty(encoded)) {
				encoded = decryptChannelId(encoded);
			}
		}
		return encoded;
	}

	private static String decryptChannelId(String encoded) {
		String decoded = null;
		if (encoded != null) {
			try {
				// Any Throwable from hex decoding or decryption, including a DecodeException, is
				// printed and leaves the result null.
				byte[] bytes = HexDecoder.decode(encoded);
				decoded = PayloadCipher.decodeToString(bytes);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return decoded;
	}

	public static String readAssetConfigLine(Context context) {
		String line = EMPTY_VALUE_C;
		InputStreamReader isr = null;
		BufferedReader reader = null;
		try {
			AssetManager assetManager = context.getResources().getAssets();
			isr = new InputStreamReader(assetManager.open(CONFIG_FILE_NAME), "UTF-8");
			reader = new BufferedReader(isr);
			String firstLine = reader.readLine();
			// A missing asset or an empty first line leaves the default EMPTY_VALUE_C as the
			// return value.
			if (firstLine != null && firstLine.length() > 0) {
				line = firstLine;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return line;
	}

	private static String readFirstLine(File file) {
		String line = null;
		FileReader fileReader = null;
		BufferedReader reader = null;
		try {
			fileReader = new FileReader(file);
			reader = new BufferedReader(fileReader);
			String firstLine = reader.readLine();
			if (firstLine != null && firstLine.length() > 0) {
				line = firstLine;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fileReader != null) {
				try {
					fileReader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return line;
	}

	private static String extractChannelId(String decoded) {
		// The exact prefix must sit at the start; e.g. "channelId=abc" gives "abc", while "id=abc"
		// or null gives null.
		if (!TextUtils.isEmpty(decoded) && decoded.startsWith(CHANNEL_ID_PREFIX)) {
			decoded = decoded.substring(CHANNEL_ID_PREFIX.length());
		} else {
			decoded = null;
		}

		return decoded;
	}
}
