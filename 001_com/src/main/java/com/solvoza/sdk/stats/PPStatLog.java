/*
 * Base of every stat record. It stamps the creation time and the class name of the object passed
 * in, and asyncInitial gathers device, app and network details into fields shared by all records.
 * The record is written as one backtick-separated line whose first column is the subclass tag, and
 * subclasses append their own columns after it. Device details are gathered only while productid
 * is empty; after the first call only the network type and MAC are read again.
 */
package com.solvoza.sdk.stats;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.app.channel.ChannelConfig;
import com.app.channel.DeviceInfo;
import com.pp.statlogger.PPStatLogger;
import com.pp.statlogger.bean.PPBaseStatics;
import com.solvoza.sdk.PPSingleSDK;

import java.text.SimpleDateFormat;
import java.util.Date;

public abstract class PPStatLog extends PPBaseStatics {

	protected static final String NULL_STRING = "";
	/**
	 * Ends every column, so a value that itself contains a backtick splits into an extra column.
	 */
	protected static final String DOT = "`";
	protected static final String LOG_TYPE_ACT = "PP_GAME_SDK_ACT";
	protected static final String LOG_TYPE_ERR = "PP_GAME_SDK_ERR";

	private static SimpleDateFormat sDateTimeFormat;
	// 产品id
	private static String productid = NULL_STRING;
	// ip地址
	private static String ip = NULL_STRING;

	private static String model = NULL_STRING;
	// imei
	private static String imei = NULL_STRING;
	// imsi
	private static String imsi = NULL_STRING;

	private static String uuid = NULL_STRING;
	// 设备系统版本
	private static String rom = NULL_STRING;
	// sdk版本名
	private static String sdk_ver_name = NULL_STRING;
	// sdk版本号
	private static String sdk_ver_code = NULL_STRING;
	// 渠道号
	private static String channel = NULL_STRING;
	// 国家码
	private static String countryCode = NULL_STRING;
	// 省份
	private static String prov = NULL_STRING;
	// 运营商
	private static String isp = NULL_STRING;
	// 上网环境
	private static String net = NULL_STRING;

	private static String serialNumber = NULL_STRING;

	private static String appid = NULL_STRING;

	private static String gm_pkg_name = NULL_STRING;
	private static String gm_ver_name = NULL_STRING;
	private static String gm_ver_code = NULL_STRING;

	/**
	 * Not read by generateLog or geteratePrintLog, which take the tag from getTag() instead.
	 */
	public String tag = LOG_TYPE_ERR;

	// 日志时间戳
	private String time = NULL_STRING;

	/**
	 * Unlike most fields, MAC is kept per record. It is filled only by asyncInitial, so a record
	 * that never passes through it writes an empty MAC.
	 */
	private String mac = NULL_STRING;
	private String classname = NULL_STRING;

	public PPStatLog(Object obj) {
		// One formatter is created lazily and reused for every record, under the class lock since
		// records are built on several threads.
		synchronized (PPStatLog.class) {
			if (sDateTimeFormat == null) {
				sDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			}
			time = sDateTimeFormat.format(new Date());
		}
		// For a null object the class-name column stays empty.
		if (obj != null) {
			classname = obj.getClass().getName();
		}
	}

	@Override
	public void asyncInitial() {
		Context context = PPStatLogger.getContext();
		// getProductId runs first in this block and always stores a non-empty value, so the block
		// runs only while nothing has been gathered yet.
		if (TextUtils.isEmpty(productid)) {
			getProductId();
			getIP();
			getModel();
			getImei(context);
			getImsi(context);
			getUUID(context);
			getRom();
			getSDKVersionName();
			getSDKVersionCode();
			getSDKChannel();
			getCC(context);
			getProvince();
			getISP(context);
			getSN();
			getAppid();

			getGamePackageName();
			getGameVersionNameAndVersionCode();
		}
		// Read on every call rather than once. net is static, so the latest value applies to every
		// record written afterwards, while mac is stored on this record only.
		getNetworkType(context);
		getMac(context);
	}

	private static void getProductId() {
		productid = String.valueOf(2007);
	}

	private static void getAppid() {
		// String.valueOf never returns null and writes a null reference as "null", so this check
		// catches only an empty string.
		appid = String.valueOf(PPSingleSDK.getInstance().getBindAppId());
		if (TextUtils.isEmpty(appid))
			appid = NULL_STRING;
	}

	private static void getSN() {
		serialNumber = DeviceInfo.getRoSerialNo();
		if (serialNumber == null)
			serialNumber = NULL_STRING;
	}

	private static void getIP() {
		// IP 未采集，固定为空
		ip = NULL_STRING;
	}

	private static void getModel() {
		// If this throws, model keeps its earlier value, which on the first call is the empty
		// default; the check below covers a null return.
		try {
			model = DeviceInfo.getModel();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (model == null) {
			model = NULL_STRING;
		}
	}

	private static void getGamePackageName() {
		gm_pkg_name = PPStatLogger.getContext().getPackageName();
	}

	private static void getGameVersionNameAndVersionCode() {
		// Any failure here, such as the package not being found, is swallowed. Both fields keep
		// their earlier values, and the checks below turn null or empty into the empty string.
		try {
			Context context = PPStatLogger.getContext();
			PackageManager pm = context.getPackageManager();
			String packageName = context.getPackageName();
			PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
			gm_ver_name = packageInfo.versionName;
			// versionCode is an int, so this yields digits only; for example, 12 becomes "12".
			gm_ver_code = String.valueOf(packageInfo.versionCode);
		} catch (Exception e) {
		}
		if (TextUtils.isEmpty(gm_ver_name)) {
			gm_ver_name = NULL_STRING;
		}
		if (TextUtils.isEmpty(gm_ver_code)) {
			gm_ver_code = NULL_STRING;
		}
	}

	private static void getImei(Context context) {
		imei = DeviceInfo.getImei(context);
		if (imei == null) {
			imei = NULL_STRING;
		}
	}

	private void getMac(Context context) {
		mac = DeviceInfo.getMacAddress(context);
		if (mac == null) {
			mac = NULL_STRING;
		}
	}

	private static void getImsi(Context context) {
		imsi = DeviceInfo.getImsi(context);
		if (imsi == null) {
			imsi = NULL_STRING;
		}
	}

	private static void getUUID(Context context) {
		uuid = DeviceInfo.getUid(context);
		if (uuid == null) {
			uuid = NULL_STRING;
		}
	}

	private static void getRom() {
		try {
			// Stores the API level as text; for example, API 28 gives "28".
			rom = String.valueOf(Build.VERSION.SDK_INT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (rom == null) {
			rom = NULL_STRING;
		}
	}

	private static void getSDKVersionName() {
		sdk_ver_name = "1.0";
	}

	private static void getSDKVersionCode() {
		sdk_ver_code = String.valueOf(1);
	}

	private static void getSDKChannel() {
		// Has no null check, so a null channel id is written as the text "null" when StringBuilder
		// appends it.
		channel = ChannelConfig.getChannelId(PPStatLogger.getContext());
	}

	private static void getCC(Context context) {
		try {
			// The numeric result is turned into text by String.valueOf, so the null check below
			// never triggers after a normal return.
			countryCode = String.valueOf(DeviceInfo.getMcc(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (countryCode == null) {
			countryCode = NULL_STRING;
		}
	}

	private static void getProvince() {
		// 省份未采集，固定为空
		prov = NULL_STRING;
	}

	private static void getISP(Context context) {
		isp = DeviceInfo.getOperatorName(context);
		if (isp == null) {
			isp = NULL_STRING;
		}
	}

	private void getNetworkType(Context context) {
		// Runs on a record instance but writes the shared net field.
		String networkTypeDetail = DeviceInfo.getNetworkTypeDetail(context);
		if (networkTypeDetail != null) {
			net = networkTypeDetail;
		} else {
			net = NULL_STRING;
		}
	}

	/**
	 * Supplies the first column, which tells action records from error records.
	 */
	protected abstract String getTag();

	@Override
	protected StringBuilder generateLog() {
		// Columns in order are tag, productid, time, ip, model, imei, imsi, uuid, rom, SDK version
		// name and code, channel, country code, prov, isp, net, mac, serial number, appid, game
		// package name, game version name and code, and classname. That is 23 columns, each closed
		// by a backtick, and subclasses append theirs right after the last one.
		StringBuilder sb = new StringBuilder();
		sb.append(getTag()).append(DOT).append(productid).append(DOT)
				.append(time).append(DOT).append(ip).append(DOT).append(model)
				.append(DOT).append(imei).append(DOT).append(imsi).append(DOT)
				.append(uuid).append(DOT).append(rom).append(DOT)
				.append(sdk_ver_name).append(DOT).append(sdk_ver_code)
				.append(DOT).append(channel).append(DOT).append(countryCode)
				.append(DOT).append(prov).append(DOT).append(isp).append(DOT)
				.append(net).append(DOT).append(mac).append(DOT)
				.append(serialNumber).append(DOT).append(appid).append(DOT)
				.append(gm_pkg_name).append(DOT).append(gm_ver_name)
				.append(DOT).append(gm_ver_code).append(DOT).append(classname)
				.append(DOT);
		return sb;
	}

	@Override
	public StringBuilder geteratePrintLog() {
		StringBuilder sb = new StringBuilder();
		// Uses the same values and order as generateLog, each prefixed with a short key such as
		// "t=" for time, "ch=" for channel or "sn=" for the serial number.
		sb.append("tag=").append(getTag()).append(DOT).append("productid=")
				.append(productid).append(DOT).append("t=").append(time)
				.append(DOT).append("ip=").append(ip).append(DOT)
				.append("model=").append(model).append(DOT).append("imei=")
				.append(imei).append(DOT).append("imsi=").append(imsi)
				.append(DOT).append("uuid=").append(uuid).append(DOT)
				.append("rom=").append(rom).append(DOT).append("sdk_ver_name=")
				.append(sdk_ver_name).append(DOT).append("sdk_ver_code=")
				.append(sdk_ver_code).append(DOT).append("ch=").append(channel)
				.append(DOT).append("cc=").append(countryCode).append(DOT)
				.append("prov=").append(prov).append(DOT).append("isp=")
				.append(isp).append(DOT).append("net=").append(net)
				.append(DOT).append("mac=").append(mac).append(DOT)
				.append("sn=").append(serialNumber).append(DOT)
				.append("appid=").append(appid).append(DOT)
				.append("gm_pkg_name=").append(gm_pkg_name).append(DOT)
				.append("gm_ver_name=").append(gm_ver_name).append(DOT)
				.append("gm_ver_code=").append(gm_ver_code).append(DOT)
				.append("classname=").append(classname).append(DOT);
		return sb;
	}

}
