/*
 * Maps a server error-code string, compared ignoring case, to a negative int; unrecognized strings
 * give 0.
 */
package cn.uc.paysdk.core.response;

/**
 * 将STRING类型的返回码转换为INT类型
 */
public class ErrorCodeParser {

	public static int toErrorCode(String errcode) {
		int resp_code = 0;

		if (errcode.equalsIgnoreCase("SYSTEM_ERROR")) {
			resp_code = -1;
		} else if (errcode.equalsIgnoreCase("INVALID_REQUEST_IP")) {
			resp_code = -2;
		} else if (errcode.equalsIgnoreCase("INVALID_REQUEST_PARAM")) {
			resp_code = -3;
		} else if (errcode.equalsIgnoreCase("INVALID_SERVICE")) {
			resp_code = -4;
		} else if (errcode.equalsIgnoreCase("INVALID_VERSION")) {
			resp_code = -5;
		} else if (errcode.equalsIgnoreCase("INVALID_APP")) {
			resp_code = -6;
		} else if (errcode.equalsIgnoreCase("INVALID_OPEN_INFO")) {
			resp_code = -7;
		} else if (errcode.equalsIgnoreCase("INVALID_SIGN")) {
			// INVALID_SIGN maps to -9 and INVALID_SECURE_MODE to -8, so the numbers do not follow
			// branch order; for example, "invalid_sign" returns -9.
			resp_code = -9;
		} else if (errcode.equalsIgnoreCase("INVALID_SECURE_MODE")) {
			resp_code = -8;
		}else if(errcode.equalsIgnoreCase("PARTNER_ERROR")){
			resp_code = -10;
		}

		return resp_code;
	}

}
