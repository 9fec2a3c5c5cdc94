/*
 * Holds the colours, service phone text and logo path that the UI views read, with defaults that
 * loadConfig can override from an asset. loadConfig reads the properties file once and passes each
 * colour key through parseColor. It copies the two string values as given. The views read these
 * fields when they are constructed, so a view built before loadConfig runs keeps the values that
 * were current at that time.
 */
package cn.uc.paysdk.core.ui;

import android.content.Context;
import android.graphics.Color;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class UiConfig {
    /**
     * Asset name opened by loadConfig.
     */
    private static final String CONFIG_FILE = "uiconfig.properties"; //配置文件

	/**主色调意即绿色*/
	public static int greenColor = 0xFF49C595;

	/**主色调，点击时的颜色 */
	public static int greenColorPress = 0xFF43BB8C;

	/**白色按钮的边框颜色*/
	public static int whiteCornerColor = 0xFFD3D3D3;

	/**白色按钮点击时的颜色*/
	public static int whiteColorPress = 0xFFF9F9F9;

	/**关键色调意即黄色*/
	public static int yellowColor = 0xFFF38331;

	/**关键色调意即黄色，点击时的颜色*/
	public static int yellowColorPress = 0xFFED7E2D;

	/**客服电话文本*/
	public static String customerServicePhone = "(000)55500100-0000";

	/**logo 图片路径*/
	public static String customerLogoPath = "cn.uc.paysdk.logo.png";

    /**
     * Returns defaultColor whenever Color.parseColor throws, including the null case from trim.
     * For example "#FF0000" gives 0xFFFF0000, while "red2" keeps the default.
     */
    public static int parseColor(String color, int defaultColor) {
        try {
            defaultColor = Color.parseColor(color.trim());
        } catch (Exception e) {
            // 解析失败时使用默认颜色
        }

        return defaultColor;
    }

    public static void loadConfig(Context context) {
        Properties properties = new Properties();
        InputStream is = null;
        
        try {
            is = context.getAssets().open(CONFIG_FILE);
            properties.load(is);

            // The fallback is the current int written in decimal, for example "-11942507" for
            // 0xFF49C595. Color.parseColor rejects it, so a missing key ends up keeping the
            // existing value through the catch in parseColor.
            greenColor = parseColor(properties.getProperty("GREEN_COLOR", "" + greenColor), greenColor);
            greenColorPress = parseColor(properties.getProperty("GREEN_COLOR_PRESS", "" + greenColorPress), greenColorPress);
            whiteCornerColor = parseColor(properties.getProperty("WHITE_CONER_COLOR", "" + whiteCornerColor), whiteCornerColor);
            whiteColorPress = parseColor(properties.getProperty("WHITE_COLOR_PRESS", "" + whiteColorPress), whiteColorPress);
            yellowColor = parseColor(properties.getProperty("YELLOW_COLOR", "" + yellowColor), yellowColor);
            yellowColorPress = parseColor(properties.getProperty("YELLOW_COLOR_PRESS", "" + yellowColorPress), yellowColorPress);
            

            // The string values are taken as they stand, with no trimming or check.
            customerServicePhone = properties.getProperty("CUSTOMER_SERVICE_PHONE", customerServicePhone);

            customerLogoPath = properties.getProperty("CUSTOMER_LOGO_PATH", customerLogoPath);
        } catch (FileNotFoundException e) {
            // 没有配置文件时保留默认值
        } catch (IOException e) {
            // 读取失败时保留已有的值
        } finally {
            // The stream is closed on every path once it has been opened; a failure on close is
            // only printed.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }   
        }
    }
}
