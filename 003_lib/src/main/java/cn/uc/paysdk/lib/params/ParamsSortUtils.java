package cn.uc.paysdk.lib.params;

import java.util.Map;
import java.util.TreeMap;

/**
 * The string that a gateway request or answer is signed over: its "key=value" pairs sorted by key
 * and joined by "&", leaving out the sign itself and empty values.
 */
public class ParamsSortUtils {
	public static String buildSignString(Map<String, String> params) {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (!"sign".equals(entry.getKey()) && entry.getValue() != null && entry.getValue().length() > 0) {
				sb.append(sb.length() == 0 ? "" : "&").append(entry.getKey()).append('=').append(entry.getValue());
			}
		}
		return sb.toString();
	}
}
