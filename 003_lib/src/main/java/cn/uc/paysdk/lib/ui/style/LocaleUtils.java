package cn.uc.paysdk.lib.ui.style;

import android.text.TextUtils;

import cn.uc.paysdk.lib.app.AppHolder;

import java.util.Locale;

public class LocaleUtils {

    /**
     * Returns true only for language "ar" with sdkVersion empty or not starting with "2.". For
     * example, "3.0" gives true and "2.1" gives false. Any exception yields false.
     */
    public static boolean isArabicLayout() {

        boolean flag = false;

        try {
            Locale locale = Locale.getDefault();
            String language = locale.getLanguage();

            if (!TextUtils.isEmpty(language)) {
                // Arabic layout is not applied for SDK versions starting with "2."
                if (language.equalsIgnoreCase("ar")) {
                    if (TextUtils.isEmpty(AppHolder.sdkVersion) || !AppHolder.sdkVersion.startsWith("2.")) {

                        flag = true;
                    }
                }
            }

        } catch (Exception e) {
        }

        return flag;
    }

    /**
     * Checks whether supplied locale expects RTL (right-to-left) layout
     * @param locale
     * @return true if expects right-to-left layout
     */
    public static boolean isRtl(Locale locale) {
        // A locale with an empty display name, such as Locale.ROOT, throws
        // StringIndexOutOfBoundsException here.
        int dir = Character.getDirectionality(locale.getDisplayName(locale).charAt(0));

        return (dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT || dir == Character.DIRECTIONALITY_RIGHT_TO_LEFT_ARABIC);
    }

    /**
     * Checks whether default Locale expects RTL (right-to-left) layout
     * @return true if default locale expects right-to-left layout
     */
    public static boolean isDefaultLocaleRtl() {
        return isRtl(Locale.getDefault());
    }


}
