/*
 * Copies one asset byte for byte to a file path, logging success or the failure message instead of
 * throwing.
 */
package cn.uc.paysdk.core.util;

import android.util.Log;

import cn.uc.paysdk.lib.app.AppHolder;

import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetFileCopier {

	/**
	 * copy asset file to the given path
	 */
	public static void copyAssetFile(String asset, String target) {
		int BUFFER_SIZE = 1024;
		byte[] bytes = new byte[BUFFER_SIZE];
		try (InputStream assetStream = AppHolder.appContext.getAssets().open(
					asset);
			FileOutputStream fos = new FileOutputStream(target)) {
			int n;
			while ((n = assetStream.read(bytes)) > 0) {
				fos.write(bytes, 0, n);
			}

			Log.d("AssetsReleaseUtil", "拷贝文件 " + asset + "到" + target + " 成功! ");
		} catch (Exception e) {
			Log.e("AssetsReleaseUtil", "拷贝文件 " + asset + "到" + target + " 失败: "
					+ e.getMessage());
		}
	}

}
