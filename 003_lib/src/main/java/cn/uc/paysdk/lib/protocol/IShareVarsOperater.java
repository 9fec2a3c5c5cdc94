package cn.uc.paysdk.lib.protocol;

import android.content.Context;

import cn.uc.paysdk.lib.constants.BaseConstants;
import cn.uc.paysdk.lib.app.AppHolder;

/**
 * 
 * 获取和设置SDK的属性
 * 
 */
public class IShareVarsOperater {

	/**
	 * 设置显示的页面
	 * 
	 * @param mPage
	 */
	public static void setMainPageId(int mPage) {
		BaseConstants.MAIN_PAGE = mPage;
	}

	/**
	 * 设置初始化参数
	 * 
	 * @param initValue
	 */
	public static void setInitValue(boolean initValue) {
		AppHolder.initialized = initValue;
	}

	/**
	 * 渠道ID
	 * @return String
	 */
	public static String getCHANNEL_ID() {
		return AppHolder.channelId;
	}

	/**
	 * 游戏ID
	 * @return String
	 */
	public static String getGAME_ID() {
		return AppHolder.gameId;
	}

	/**
	 * 游戏调用接口版本号
	 * @return String
	 */
	public static String getGAME_SDK_VER() {
		return AppHolder.gameSdkVersion;
	}

	/**
	 * SDK版本名称
	 * @return String
	 */
	public static String getSDK_VERSION() {
		return AppHolder.sdkVersionName;
	}

	/**
	 * 用户ID
	 * @return String
	 */
	public static String getUSER_ID() {
		return AppHolder.userId;
	}

	/**
	 * 该游戏的BizId
	 * @return String
	 */
	public static String getGAME_BIZ_ID() {
		return AppHolder.bizId;
	}

	/**
	 * 设备IMEI
	 * @return String
	 */
	public static String getEQUIPMENT_IMEI() {
		return AppHolder.imei;
	}

	/**
	 * 客户端应用版本号
	 * @return String
	 */
	public static String getAPP_VERSION_CODE() {
		return AppHolder.appVersionCode;
	}

	/**
	 * 设备MAC地址
	 * @return String
	 */
	public static String getEQUIPMENT_MAC() {
		return AppHolder.mac;
	}

	/**
	 * 设备型号
	 * @return String
	 */
	public static String getEQUIPMENT_MODEL() {
		return AppHolder.model;
	}

	/**
	 * 操作系统的类型
	 * @return String
	 */
	public static String getEQUIPMENT_OS_NAME() {
		return AppHolder.osName;
	}

	/**
	 * 操作系统版本号
	 * @return String
	 */
	public static String getEQUIPMENT_OS() {
		return AppHolder.sdkVersion;
	}

	/**
	 * 获取当前手机号
	 * @return String
	 */
	public static String getPHONE_NUMBER() {
		return AppHolder.phoneNumber;
	}

	/**
	 * 获得IMSI
	 * @return String
	 */
	public static String getPHONE_IMSI() {
		return AppHolder.imsi;
	}

	/**
	 * 获得手机当前网络类型
	 * @return String
	 */
	public static String getNETWORK_TYPE() {
		return AppHolder.networkType;
	}

	/**
	 * 手机SIM的类型
	 * @return String
	 */
	public static String getSIM_OPERATOR() {
		return AppHolder.simOperator;
	}

	/**
	 * 服务是否已经销毁
	 * @return boolean
	 */
	public static boolean isServiceDestroy() {
		return AppHolder.serviceDestroy;
	}

	/**
	 * 获取SDK操作系统版本号
	 */
	public static String getOS_SDK() {
		return AppHolder.osSdk;
	}

	/**
	 * 获取游戏全局的Application Context
	 * @return Context
	 */
	public static Context getGlobalContext() {
		return AppHolder.appContext;
	}

	/**
	 * 获取公钥
	 * @return String
	 */
	public static String getPUBLIC_KEY() {
		return AppHolder.publicKey;
	}

	/**
	 * Function: 获取私钥
	 * 
	 * @return String
	 */
	public static String getPRIVATE_KEY() {
		return AppHolder.privateKey;
	}
}
