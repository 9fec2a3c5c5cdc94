package com.veltevio.flplatform.util;

/**
 * Text helpers.
 */
public class StringUtil {
    /**
     * Keeps only the letters and digits of a gift code; null gives "".
     */
    public static String stringFilter(String str) {
        return str == null ? "" : str.replaceAll("[^a-zA-Z0-9]", "");
    }
}
