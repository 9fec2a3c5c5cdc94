package cn.uc.paysdk.lib.param;

import java.util.HashMap;
import java.util.Map;

import cn.uc.paysdk.lib.params.ParamsSortUtils;

/**
 * A gateway request's sign string.
 */
public class RequestParams {
	public static final String SECURE_MODE = "RSA";

	/**
	 * @param exclude a further key to leave out, or null
	 * @param encoded unused: values are signed as they are sent
	 */
	public static String toSignString(Map<String, String> params, String exclude, boolean encoded) {
		Map<String, String> signed = new HashMap<String, String>(params);
		signed.remove(exclude);
		return ParamsSortUtils.buildSignString(signed);
	}
}
