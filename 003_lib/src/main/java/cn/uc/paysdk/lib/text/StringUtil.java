package cn.uc.paysdk.lib.text;

/**
 * Text checks.
 */
public class StringUtil {
	/**
	 * @return true for null or text of white space only
	 */
	public static boolean isBlank(String text) {
		return text == null || text.trim().length() == 0;
	}
}
