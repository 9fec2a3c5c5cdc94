/*
 * Parses an int, returning defaultValue when parsing fails, e.g. for null or "12x".
 */
package cn.uc.paysdk.lib.utils;

/**
 * 数字转换类
 */
public class IntParser {

	public static int parseIntOr(String intString, int defaultValue) {
		try {
			return Integer.parseInt(intString);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return defaultValue;
	}
}
