/*
 * Builds event log records by extending the caller's data string with fixed and device-derived
 * key=value pairs, including an encoded user id, and passes the result to Logs.logTyped. It also
 * maps a pay channel to a numeric code.
 */
package cn.uc.paysdk.core.util;

import android.text.TextUtils;

import cn.uc.paysdk.core.pay.PayCtrl.PayChannel;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.codec.StringEncoder;
import cn.uc.paysdk.lib.utils.NetworkUtils;
import cn.uc.paysdk.lib.utils.ScreenUtils;

/**
 * 记录 event日志
 */
public class EventTracker {

	public static int getChannelCode(PayChannel channel) {

		int channeldCode = 0;
		// Each operator channel gets its own code from 1 to 3, all three Alipay variants share 4,
		// and every other channel gives 0.
		switch (channel) {
		case OPERATOR_CHINA_MOBILE:
			channeldCode = 1;
			break;
		case OPERATOR_CHINA_UNICOM:
			channeldCode = 2;
			break;
		case OPERATOR_CHINA_TELECOM:
			channeldCode = 3;
			break;
		case ALIPAY_201:
		case ALIPAY_202:
		case ALIPAY_207:
			channeldCode = 4;
			break;
		default:
			channeldCode = 0;
			break;
		}
		return channeldCode;
	}

	private static String buildUuid() {
		String uuid = "";
		try {
			// The id is the encoding of the three seed parts placed around the device serial. Any
			// failure gives an empty string, which appendParam then leaves out of the record.
			uuid = StringEncoder.encode(AppHolder.seedPrefix
					+ AppHolder.seedMiddle
					+ ScreenUtils.getSn(AppHolder.appContext)
					+ AppHolder.seedSuffix);
		} catch (Exception e) {
			e.printStackTrace();
			uuid = "";
		}

		return uuid;
	}

	public static void logEvent(String id, String label, String data) {
		StringBuilder builder = new StringBuilder();
		// Pairs follow the data as "&key=value". For example, data "a=1" becomes
		// "a=1&productid=2007&uuid=...&logtype=event...".
		builder.append(data);
		// biz id
		appendParam(builder, "productid", "2007");
		// 用户唯一标识
		appendParam(builder, "uuid", buildUuid());
		// 日志类型
		appendParam(builder, "logtype", "event");
		// 用户请求ip
		appendParam(builder, "ip", NetworkUtils.getIpAddress());
		appendParam(builder, "sn", ScreenUtils.getSn(AppHolder.appContext));
		appendParam(builder, "gm_ver_name", ScreenUtils.getVersionName(AppHolder.appContext));
		appendParam(builder, "gm_ver_code", ScreenUtils.getVersionCode(AppHolder.appContext));

		Logs.logTyped(id, label, builder.toString());

	}

	private static void appendParam(StringBuilder current, String key, String value) {
		// An empty or null key or value is skipped, and no separator is added for it.
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
			return;
		}
		current.append("&").append(key).append("=").append(value);
	}

}
