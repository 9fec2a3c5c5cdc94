package com.veltevio.flplatform.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * External storage state, path and free space.
 */
public class StorageUtil {
    public static boolean hasExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * @return the external storage's path, or "" when there is none
     */
    public static String getSDCardRoot() {
        return hasExternalStorage() ? Environment.getExternalStorageDirectory().getAbsolutePath() : "";
    }

    /**
     * @return the free bytes of the external storage as text, "0" when there is none
     */
    public static String getSDCardSpace() {
        if (!hasExternalStorage()) {
            return "0";
        }
        return String.valueOf(new StatFs(getSDCardRoot()).getAvailableBytes());
    }
}
