/*
 * Static JNIProxy_ entry points that expose Android device data and SDK services. Most of them log
 * the call and forward it to the matching JNI_ method on the SDK singleton; the rest read device
 * details directly (version, model, storage, network, pid). The native methods carry results the
 * other way, and wrappers such as purchaseCallback, awardProInGLThread and changeConfigInGLThread
 * queue them onto the Cocos2dx GL thread with Cocos2dxGLSurfaceView.queueEvent, so the native code
 * runs later on that thread. Purchases are serialized by the shared isHandling flag.
 */
package com.veltevio.flplatform.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;

import com.veltevio.flplatform.core.ChuKongSDK;
import com.veltevio.flplatform.core.Config;
import com.tendcloud.tenddata.TDGAVirtualCurrency;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class JNIDelegateProxy {
	static long lastSysMills = 0;
	/**
	 * Set to true by JNIProxy_goPurchase and cleared only inside the runnable that
	 * purchaseCallback queues on the GL thread; if no purchaseCallback follows a request, the flag
	 * stays true and every later purchase in this process is ignored.
	 */
	private static boolean isHandling = false;
	static long lastTimeMills = 0;
	/**
	 * 打开URL地址
	 */
	public static void JNIProxy_openURL(String url) {
		ChuKongSDK.getInstance().JNI_openURL(url);
	}

	/**
	 * 设备的mac
	 */
	public static String JNIProxy_getMacAddress() {
		return ChuKongSDK.getInstance().JNI_getMacAddress();
	}

	/**
	 * 客户端版本号
	 */
	public static String JNIProxy_getVersion() {
		// Returned unchanged when the package lookup throws, so callers get "1" instead of an
		// exception.
		String versionName = "1";
		try {
			PackageManager manager = Cocos2dxActivity.sContext
					.getPackageManager();
			PackageInfo info = manager.getPackageInfo(
					Cocos2dxActivity.sContext.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * 设备的Udid
	 */
	public static String JNIProxy_getUdid() {
		return OpenUDID_manager.getOpenUDID();
	}

	/**
	 * 是否是运行在模拟器中
	 */
	public static boolean JNIProxy_getIsEmulator() {
		return Cocos2dxActivity.isAndroidEmulator();
	}

	/**
	 * 获取用户UID
	 * */
	public static String JNIProxy_getUid() {
		// Concatenating with "" turns whatever getUid returns into a String.
		return Cocos2dxHelper.getUid() + "";
	}

	/**
	 * 获取设备型号
	 */
	public static String JNIProxy_getDeviceModel() {
		return Build.MODEL;
	}

	/**
	 * 设备是否有SDCard
	 */
	public static boolean JNIProxy_hasExternalStorage() {
		return StorageUtil.hasExternalStorage();
	}

	/**
	 * 设备的SDCard路径
	 */
	public static String JNIProxy_getExternalStoragePath() {
		return StorageUtil.getSDCardRoot();
	}

	/**
	 * 设备的SDCard的可用空间
	 */
	public static String JNIProxy_getExternalStorageSpace() {
		return StorageUtil.getSDCardSpace();
	}

	/**
	 * 网络状态获取
	 */
	public static int JNIProxy_getNetWorkStatus() {
		// The cast requires sContext to be a Cocos2dxActivity; any other Context type throws
		// ClassCastException here.
		return HTTPMethod.networkType((Cocos2dxActivity) Cocos2dxActivity.sContext);
	}

	/** * 设置本地推送接口定义 */
	public static void JNIProxy_startLocalPushService(String timeZoneStr,
			String msgContent, int interval, int msgId) {
		LogUtil.log("===Java===startLocalPushService :" + timeZoneStr + " , " + msgContent + " , " + interval + " , " + msgId);
		LocalPushUtil.setAlarm(Cocos2dxActivity.sContext, timeZoneStr,
				msgContent, interval, msgId);
	}

	/**
	 * 远程通知接口定义
	 */
	public static void JNIProxy_setRemotePushEnable(boolean flag) {
		
		LogUtil.log("===Java===JNIProxy_setRemotePushEnable: " + Boolean.toString(flag));
	}

	/**
	 * 移除所有本地推送
	 */
	public static void JNIProxy_removeAllLocalPush() {
		LogUtil.log("===Java===JNIProxy_removeAllLocalPush ");
		LocalPushUtil.removeAllAlarm(Cocos2dxActivity.sContext);
	}

	/**
	 * 初始化WebView
	 */
	public static void JNIProxy_initWebView() {
		LogUtil.log("===Java===JNIProxy_initWebView");
		ChuKongSDK.getInstance().JNI_initWebView();
	}

	/**
	 * 设置webView的位置和大小
	 */
	public static void JNIProxy_setFrame(float x, float y, float width, float height) {
		LogUtil.log("===Java===JNIProxy_setFrame");
		ChuKongSDK.getInstance().JNI_setFrame(x, y, width, height);
	}

	/**
	 * 打开URL地址
	 */
	public static void JNIProxy_openURLByWebView(final String url) {
		LogUtil.log("===Java===JNIProxy_openURLByWebView :" + url);
		ChuKongSDK.getInstance().JNI_openURLByWebView(url);
	}

	/**
	 * 关闭WebView
	 */
	public static void JNIProxy_closeWebView() {
		LogUtil.log("===Java===JNIProxy_closeWebView");
		ChuKongSDK.getInstance().JNI_closeWebView();
	}
	/**
	 * 获取包名称
	 */
	public static String JNIProxy_getPackageName() {
		LogUtil.log("===Java===JNIProxy_getPackageName");
		return Cocos2dxHelper.getCocos2dxPackageName();
	}
	

	/**
	 * 分享接口定义（分享类型，分享内容，分享图片路径）
	 */
	public static void JNIProxy_share(int type, String content, String imagePath) {
		LogUtil.log("===Java===JNIProxy_share");
		ChuKongSDK.getInstance().JNI_share(type, content, imagePath);

	}

	/**
	 * 播放视频接口定义（播放视频的文件名(android用文件路径)，是否是横屏，是否允许跳过）
	 */
	public static void JNIProxy_playVideo(String filename, boolean orientationLand, boolean skipEnabled) {
		// replaceAll treats "assets/" as a regex and removes every occurrence, not just a leading
		// one; for example, "assets/video/intro.mp4" becomes "video/intro.mp4" before it is passed
		// on.
		String s = filename.replaceAll("assets/", "");
		LogUtil.log("===Java===JNIProxy_playVideo :" + s + ",orientationLand="
				+ Boolean.toString(orientationLand) + ",skipEnabled="
				+ Boolean.toString(skipEnabled));
		ChuKongSDK.getInstance().JNI_playVideo(s, orientationLand, skipEnabled);
	}

	public static String JNIProxy_getRssString() {

		return "";
	}

	/**
	 * 返回屏幕待机状态
	 */
	public static boolean JNIProxy_isIdledSleep() {
		return ChuKongSDK.getInstance().JNI_isIdledSleep();
	}

	/**
	 * 设置屏幕常亮
	 */
	public static void JNIProxy_setIdledSleep(boolean flag) {
		ChuKongSDK.getInstance().JNI_setIdledSleep(flag);
	}
	/*
	 * 获取设备详细信息
	 * */
	public static String JNIProxy_getDeviceDetailInfo(){
		// Values come from the crash handler's property collection and are looked up by the names
		// of Build's declared fields; a name with no entry appends the text "null".
		Properties mDeviceDetailInfo = CrashHandlerForJava.collectCrashDeviceInfo(Cocos2dxActivity.sContext);
		StringBuilder deviceInfo = new StringBuilder(256);
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				deviceInfo.append(field.getName()
										+ ":"
										+ mDeviceDetailInfo.get(field
																.getName())
										+ ",");
			} catch (Exception e) {
			}
		}
		// Drops the comma after the last entry, so "A:1,B:2," becomes "A:1,B:2".
		deviceInfo.deleteCharAt(deviceInfo.length() - 1);
		return deviceInfo.toString();
	}
	
	/**
	 * 设置剪贴板内容
	 */
	public static void JNIProxy_setClipBoardData(final String content){
		ChuKongSDK.getInstance().JNI_setClipBoardData(content);
	}
	/**
	 * 获取剪贴板内容
	 */
	public static String JNIProxy_getClipBoardData(){
		return ChuKongSDK.getInstance().JNI_getClipBoardData();
	}
	public static int JNIProxy_getPid(){
		int pid=android.os.Process.myPid();
		LogUtil.log("JNIProxy_getPid pid="+pid);
		return pid;
	}
	/**
	 * Copies this process's /proc/<pid>/maps file to filePath with a shell cp; the exit status is
	 * not checked, and I/O or interrupt failures are only printed.
	 */
	public static void JNIProxy_cpProcMaps(String filePath){
		LogUtil.log("JNIProxy_cpProcMaps filePath="+filePath);
		Runtime runtime=Runtime.getRuntime();
		// Runtime.exec(String) splits this command on whitespace, so filePath must not contain
		// spaces. The copy is waited for and its process released before this method returns.
		String commandLine="cp -f "+"/proc/"+JNIProxy_getPid()+"/maps "+filePath;
		try {
			Process copy=runtime.exec(commandLine);
			copy.waitFor();
			copy.destroy();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	public static void JNIProxy_setInputType(final int type){
		//0=multi-line text,1=num,2=caps characters
		int inputType=InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		switch (type) {
		case 1:
			inputType=InputType.TYPE_CLASS_NUMBER;
			break;
		case 2:
			inputType=InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS;
			break;
		case 0:
		default:
			break;
		}
		// Only stores the value in a field of the shared GL view instance; nothing here applies it
		// to a keyboard that is already open.
		Cocos2dxGLSurfaceView.getInstance().keyBoardInputType=inputType;
	}
	public static void JNIProxy_setImeOptions(final int type){
		//0=none,1=done,2=next
		int imeOptions=EditorInfo.IME_NULL;
		switch (type) {
		case 1:
			imeOptions=EditorInfo.IME_ACTION_DONE;
			break;
		case 2:
			imeOptions=EditorInfo.IME_ACTION_NEXT;
			break;
		case 0:
		default:
			imeOptions=EditorInfo.IME_NULL;
			break;
		}
		Cocos2dxGLSurfaceView.getInstance().keyBoardImeOptions=imeOptions;
	}

	public static void JNIProxy_onNativeCrashed(){
		LogUtil.log("JNIProxy_onNativeCrashed");
		// The exception is created and printed but never thrown, so the Java stack trace reaches
		// the log and execution continues to delayToKill.
		new RuntimeException("crashed here (native trace should follow after the Java trace").printStackTrace();
		CrashHandlerForJava.getInstance().delayToKill();
	}

	/**
	 * Serializes Config values into one JSON string. If a put throws JSONException, the keys after
	 * it are skipped but the partial object is still returned; a null Config value leaves its key
	 * out because JSONObject.put removes the key when given null.
	 */
	public static String JNIProxy_getAgentConfig() {
		LogUtil.log("===Java===JNIProxy_getAgentConfig");
		JSONObject object = new JSONObject();
		try {
			object.put("platform", Config.PLATFORM);
			object.put("agentCode", Config.AGENT_CODE);
			object.put("FLAG_GIFT", Config.FLAG_GIFT);
			object.put("FLAG_HUODONG", Config.FLAG_HUODONG);
			object.put("FLAG_MORE_GAME", Config.FLAG_MORE_GAME);
			object.put("FLAG_SOUND", Config.FLAG_SOUND);
			object.put("FLAG_SHARE", Config.FLAG_SHARE);

			// AboutInfo
			object.put("ABOUT_INFO_COMPANY", Config.ABOUT_INFO_COMPANY);
			object.put("ABOUT_INFO_TEL", Config.ABOUT_INFO_TEL);
			object.put("ABOUT_INFO_MAIL", Config.ABOUT_INFO_MAIL);
			object.put("ABOUT_INFO_SUFFIX", Config.ABOUT_INFO_SUFFIX);
			object.put("ABOUT_INFO_VERSION", Config.ABOUT_INFO_VERSION);
			object.put("ABOUT_INFO_CP", Config.ABOUT_INFO_CP);
			object.put("ABOUT_INFO_GAMENAME", Config.ABOUT_INFO_GAMENAME);

			object.put("isDrop", Config.isDrop);
			object.put("isBuy", Config.isBuy);
			object.put("isView", Config.isView);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LogUtil.log("生成的json串为:" + object.toString());
		return object.toString();
	}

	public static void JNIProxy_goLogin() {
		LogUtil.log("===Java===JNIProxy_goLogin");
		ChuKongSDK.getInstance().JNI_goLogin();
	}

	public static void JNIProxy_goLogout() {
		LogUtil.log("===Java===JNIProxy_goLogout");
		ChuKongSDK.getInstance().JNI_goLogout();
	}

	public static void JNIProxy_goSwitchUser() {
		LogUtil.log("===Java===JNIProxy_goSwitchUser");
		ChuKongSDK.getInstance().JNI_goSwitchUser();
	}
	
	/**
	 * 发起购买，处理中的购买未回调前忽略新的请求
	 * */
	public static void JNIProxy_goPurchase(String jsonStr) {
		LogUtil.log("===Java===JNI_goPurchase");
		// A request that arrives while a purchase is in progress is dropped without any callback,
		// so the caller gets no result for it.
		if (!isHandling) {
			isHandling = true;
			ChuKongSDK.getInstance().JNI_goPurchase(jsonStr);
		}
	}

	public static void JNIProxy_goShowTool(String jsonStr) {
		LogUtil.log("===Java===JNIProxy_goShowTool");
		ChuKongSDK.getInstance().JNI_goShowTool(jsonStr);
	}
	public static void JNIProxy_invokeLog(String jsonStr) {
		LogUtil.log("===Java===JNIProxy_invokeLog");
		ChuKongSDK.getInstance().JNI_invokeLog(jsonStr);
	}
	
	/*
	 * 退出游戏
	 * */
	public static void JNIProxy_exitGame() {
		LogUtil.log("===Java===JNIProxy_exitGame");
		ChuKongSDK.getInstance().JNI_exitGame();
	}

	/*
	 * 显示更多游戏
	 * */
	public static void JNIProxy_onShowMoreGame() {
		LogUtil.log("===Java===JNIProxy_onShowMoreGame");
		ChuKongSDK.getInstance().JNI_onShowMoreGame();
	}



	public static void JNIProxy_onExchangeGift(String giftCode) {
		LogUtil.log("===Java===JNIProxy_onExchangeGift giftCode="+giftCode);
		ChuKongSDK.getInstance().JNI_onExchangeGift(giftCode);
	}

	public static void JNIProxy_onHuodong() {
		LogUtil.log("===Java===JNIProxy_onHuodon");
		ChuKongSDK.getInstance().JNIProxy_onHuodong();
	}
	
	/**
	 * 显示7日礼包
	 * */
	public static void JNIProxy_onSevenDaysGift(){
		LogUtil.log("===Java===JNIProxy_onSevenDaysGift");
		ChuKongSDK.getInstance().JNI_onSevenDaysGift();
	}
	/**
	 * native method
	 * @param extras
	 */
	public static native void purchaseCallback(String extras);
	/**
	 * 购买结果回调，在GL线程中通知native并结束购买处理
	 */
	public static void purchaseCallback(final String jsonStr,String billNo,boolean isSuccess) {
		if (isSuccess) {
			TDGAVirtualCurrency.onChargeSuccess(billNo);
		}
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				// Resolves to the one-argument native overload, which delivers the result JSON to
				// native code.
				purchaseCallback(jsonStr);
				// Cleared after the native callback returns, so a purchase started from inside
				// that callback still sees isHandling true and is ignored.
				isHandling=false;
			}
		});
	}
	/**
	 * native method
	 */
	public static native void loginCallback(String json);
	/**
	 * native method
	 */
	public static native void sendErrorMsg(String msg);
	
	/**
	 * native method
	 */
	public static native void didVideoPlayFinish();
	
	/**
	 * native method
	 */
	public static native void didShareFinish(int extra);
	
	/**
	 * native method
	 */
	public static native void luaEventDispatch(String extra);

	/*
	 * 增加道具接口
	 * */
	public static native void awardPro(String jsonStr);

	/**
	 * Defers the native awardPro call to the GL thread; it has not run yet when this method
	 * returns.
	 */
	public static void awardProInGLThread(final String jsonStr){
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				awardPro(jsonStr);
			}
		});
	}
	
	/*
	 * 修改配置接口
	 * */
	public static native void changeConfig(String keyStr,String valueString);

	/**
	 * Like awardProInGLThread, this queues the native changeConfig call for the GL thread instead
	 * of calling it on the current thread.
	 */
	public static void changeConfigInGLThread(final String keyStr,final String valueString){
		Cocos2dxGLSurfaceView.getInstance().queueEvent(new Runnable() {
			@Override
			public void run() {
				changeConfig(keyStr,valueString);
			}
		});
	}
	/*
	 * 确认退出游戏
	 * */
	public static native void confirmExitGame();
	/**
	 * native method
	 */
	public static native void giftExchangeCallback(String extra);
	/**
	 * native method
	 */
	public static native void sevenDaysGiftCallback(String extra);
	

}
