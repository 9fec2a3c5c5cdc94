/*
 * Holds default text sizes and layout helpers. Two wrappers pass a fixed first argument of 75 or
 * 65 to ScreenUtils.scale, and spanForWidth picks a column count from a width.
 */
package cn.uc.paysdk.lib.ui.style;

import cn.uc.paysdk.lib.utils.ScreenUtils;

public class LayoutSizes {

    public static final float DEFAULT_TEXT_SIZE_A = 17.5f;
    public static final float DEFAULT_TEXT_SIZE_B = 17.5f;
    public static final float DEFAULT_TEXT_SIZE_C = 17f;
    public static final float DEFAULT_TEXT_SIZE_D = 18.5f;
    public static final float DEFAULT_TEXT_SIZE_E = 17f;

    public static int scaleFrom75(int value) {
        return ScreenUtils.scale(75, value);
    }

    public static int scaleFrom65(int value) {
        return ScreenUtils.scale(65, value);
    }

    public static final int DEFAULT_SPAN = 6;
    public static final int MAX_SPAN = 6;

    /**
     * Widths below 300 give 2 and all others give DEFAULT_SPAN: for example, 299 gives 2 and 300
     * gives 6.
     */
    public static int spanForWidth(int width) {
        if (width < 300)
            return 2;

        return DEFAULT_SPAN;
    }


}
