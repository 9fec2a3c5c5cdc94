/*
 * Builds the string that a gateway answer's signature is checked over, using the shared sort
 * rules.
 */
package cn.uc.paysdk.lib.param;

import java.util.Map;

import cn.uc.paysdk.lib.params.ParamsSortUtils;

/**
 * A gateway answer's sign string.
 */
public class ResponseParams {
	public static String toSignString(Map<String, String> params) {
		return ParamsSortUtils.buildSignString(params);
	}
}
