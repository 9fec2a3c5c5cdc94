/*
 * Builds the backquote-separated key=value strings used as log payloads, filled from AppHolder
 * fields, Build constants and network info from NetworkUtils. buildCrashReport also wraps its
 * string in a JSON object with type "1" and passes it through StringEncoder. buildErrorReport and
 * buildBizReport return the raw string and leave wrapping to the caller, as
 * CrashReporter.postErrorLog does. Since values are joined by string concatenation, a missing
 * AppHolder value appears as the text null.
 */
package cn.uc.paysdk.lib.utils;

import android.os.Build;

import cn.uc.paysdk.lib.codec.StringEncoder;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 报文构造类
 * 
 */
public class ReportBuilder {

	/**
	 * 崩溃异常报文
	 * 
	 * @return
	 */
	public static String buildCrashReport(String crashInfo) {
		// Any exception while building or encoding gives null rather than a partial report.
		JSONObject dataJsonObject = null;
		try {
			// The crash text goes in the last field; its own backquotes are left as they are, so
			// it must stay last to keep the earlier fields parseable.
			StringBuffer errorLog = new StringBuffer().append("Occurtime=" + formatTime(new Date())).append("`").append("model=" + AppHolder.model)
					.append("`").append("OS Version=" + AppHolder.osSdk).append("`").append("SDK Version=" + AppHolder.sdkVersionName).append("`")
					.append("Device Name=" + Build.DEVICE).append("`").append("Product Name=" + Build.PRODUCT).append("`")
					.append("Display=" + Build.DISPLAY).append("`").append("Brand=" + Build.BRAND).append("`").append("IMEI=" + AppHolder.imei)
					.append("`").append("Apn=" + NetworkUtils.getApn(AppHolder.appContext)).append("`")
					.append("networktype=" + AppHolder.networkType + "(" + NetworkUtils.getNetworkSubtype(AppHolder.appContext) + ")").append("`")
					.append("gameid=" + AppHolder.gameId).append("`").append("gamesdkver=" + AppHolder.gameSdkVersion).append("`")
					.append("IMSI=" + AppHolder.imsi).append("`").append("SIMPORTER=" + AppHolder.simOperator).append("`").append("crash detail=" + crashInfo);
			dataJsonObject = new JSONObject();
			dataJsonObject.put("type", "1");
			dataJsonObject.put("data", errorLog.toString());
			return StringEncoder.encode(dataJsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 错误报文
	 * 
	 * @return
	 */
	public static String buildErrorReport(String detail, String errCode) {
		// errCode comes first, and detail is appended directly after simoper with no separator, so
		// callers begin detail with a backquote.
		StringBuffer errorLog = new StringBuffer().append("errcode=" + errCode).append("`").append("errtime=" + formatTime(new Date())).append("`")
				.append("model=" + AppHolder.model).append("`").append("os=" + AppHolder.osName).append("`").append("osver=" + AppHolder.sdkVersion).append("`")
				.append("sdkver=" + AppHolder.sdkVersionName).append("`").append("devname=" + Build.DEVICE).append("`").append("prdname=" + Build.PRODUCT)
				.append("`").append("display=" + Build.DISPLAY).append("`").append("brand=" + Build.BRAND).append("`").append("gameid=" + AppHolder.gameId)
				.append("`").append("gamesdkver=" + AppHolder.gameSdkVersion).append("`").append("imei=" + AppHolder.imei).append("`")
				.append("apn=" + AppHolder.networkType + "(" + NetworkUtils.getNetworkSubtype(AppHolder.appContext) + ")").append("`")
				.append("imsi=" + AppHolder.imsi).append("`").append("simoper=" + AppHolder.simOperator).append(detail);
		return errorLog.toString();
	}

	/**
	 * 业务日志报文
	 * 
	 * @param activePaySDKName
	 * @return
	 */
	public static String buildBizReport(String activePaySDKName) {
		// The same rule holds here: activePaySDKName follows the apn field with no separator, so
		// any fields it adds need their own leading backquote.
		return new StringBuffer().append("ct=" + formatTime(new Date())).append("`").append("biz_id=" + IShareVarsOperater.getGAME_BIZ_ID()).append("`")
				.append("gameid=" + AppHolder.gameId).append("`").append("gamesdkver=" + AppHolder.gameSdkVersion).append("`")
				.append("pkgname=" + ScreenUtils.getPackageName()).append("`").append("chid=" + AppHolder.channelId).append("`").append("sdkver=" + AppHolder.sdkVersionName)
				.append("`").append("imei=" + AppHolder.imei).append("`").append("mac=" + AppHolder.mac).append("`").append("model=" + AppHolder.model)
				.append("`").append("os=" + AppHolder.osName).append("`").append("osver=" + AppHolder.sdkVersion).append("`").append("phone=" + AppHolder.phoneNumber)
				.append("`").append("imsi=" + AppHolder.imsi).append("`").append("simoper=" + AppHolder.simOperator).append("`")
				.append("apn=" + AppHolder.networkType + "(" + NetworkUtils.getNetworkSubtype(AppHolder.appContext) + ")").append(activePaySDKName).toString();
	}

	/**
	 * Uses the same pattern as CrashReporter, with a new formatter per call, the default time zone
	 * and a 24-hour clock.
	 */
	private static String formatTime(Date date) {
		SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return fmt.format(date);
	}
}
