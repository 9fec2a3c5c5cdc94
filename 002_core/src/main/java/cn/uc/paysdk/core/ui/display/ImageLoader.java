/*
 * Loads an image from the app's assets as a Drawable, rotated if asked. Names ending in ".9.png"
 * become nine-patch drawables and all others plain bitmap drawables. Any failure is printed and
 * yields null.
 */
package cn.uc.paysdk.core.ui.display;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.InputStream;

public class ImageLoader {

	public static Drawable loadDrawable(Context context, String imageName,
			float... rotates) {
		Drawable srcDrawable = null;
		try {
			InputStream is = context.getAssets().open(imageName);
			Bitmap tmpBitmap = BitmapFactory.decodeStream(is);
			is.close();
			Bitmap bitmap = null;
			Matrix matrix = null;
			// Only the first angle is used, and only when it is positive, so zero or negative
			// angles leave the image unrotated. A failed rotation falls back to the decoded
			// bitmap.
			if (rotates.length > 0 && rotates[0] > 0) {
				try {
					matrix = new Matrix();
					matrix.setRotate(rotates[0]);// 执行图片的旋转动作
					bitmap = Bitmap.createBitmap(tmpBitmap, 0, 0,
							tmpBitmap.getWidth(), tmpBitmap.getHeight(), matrix,
							true);
				} catch (Exception e) {
					bitmap = tmpBitmap;
				}
			} else {
				bitmap = tmpBitmap;
			}
			if (imageName.endsWith(".9.png")) {
				byte[] data = bitmap.getNinePatchChunk();
				srcDrawable = new NinePatchDrawable(bitmap, data, new Rect(),
						null);
			} else {
				srcDrawable = new BitmapDrawable(bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return srcDrawable;
	}
}
