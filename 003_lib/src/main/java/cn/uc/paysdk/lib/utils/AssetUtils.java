package cn.uc.paysdk.lib.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * Images from the app's assets.
 */
public class AssetUtils {
	/**
	 * @return the image, or null when the asset cannot be read
	 */
	public static Drawable loadAsset(Context context, String assetName) {
		try {
			InputStream in = context.getAssets().open(assetName);
			try {
				return Drawable.createFromStream(in, assetName);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
