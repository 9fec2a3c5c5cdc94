/*
 * Entry point through which a game starts, pays through and shuts down the payment SDK. initSDK
 * checks required intent extras, copies them into a Bundle, and records debug mode and the
 * application context in SharedVars. On a new thread it then builds the dispatchers and runs
 * InitSdk, starting SDKService on success. pay validates its own extras and forwards them to the
 * Pay dispatcher, and exitSDK runs ExitSdk and stops the service. Input problems reach the
 * listener as SDKError, except a null listener, which is thrown.
 */
package cn.uc.paysdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.IDispatcher;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.service.SDKService;
import cn.uc.paysdk.utils.SDKLog;

public class SDKCore {

	private static final String TAG = "SDKCore";
	private static SDKService sdkService = null;

	// 检查参数
	private static String findMissingParam(final Intent intent,
			String... args) {
		// args holds key/description pairs, so each step checks one pair: four strings give two
		// checks, args[0]/args[1] then args[2]/args[3]. An odd trailing string is skipped because
		// length/2 rounds down.
		for (int i = 0; i < args.length / 2; i++) {
			String key = args[i * 2];
			String desc = args[i * 2 + 1];
			// An extra that is absent, empty or not a String counts as missing, and only the first
			// missing pair's description is returned.
			if (!intent.hasExtra(key)
					|| TextUtils.isEmpty(intent.getStringExtra(key))) {
				return desc;
			}
			SDKLog.v(TAG, "checkParam[key:" + key + "][name:" + desc + "]");
		}
		return null;
	}

	/**
	 * SDK结束,销毁后台服务
	 */
	public static void exitSDK(Activity context) {
		// A null context makes the call a no-op, so the service is also left running.
		if (null != context) {
			IDispatcher dispatcher = DexLoader.getInstance()
					.getDispatcherByCommand(Commands.ExitSdk);
			if (null != dispatcher) {
				dispatcher.invoke(Commands.ExitSdk, null, context, null);
			}
			// A failure to stop the service is only printed and does not reach the caller.
			try {
				Intent intent = new Intent(context, SDKService.class);
				context.stopService(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void initSDK(final Activity context, Intent intent,
			final SDKCallbackListener listener) throws SDKError {
		// Only a null listener is thrown; every later problem is reported through the listener, so
		// callers must handle both paths.
		if (listener == null) {
			throw new SDKError("初始化回调监听为空!");
		}
		if (context == null) {
			listener.onErrorResponse(new SDKError("初始化上下文对象为空!"));
			return;
		}
		if (intent == null) {
			listener.onErrorResponse(new SDKError("初始化Intent对象为空!",
					4096));
			return;
		}
		final Bundle bundle = new Bundle();
		// Checks channel_id, game_id, user_id and game_sdk_ver in that order; with game_id empty,
		// the error names game_id's description even if user_id is empty too.
		String missrParamName = findMissingParam(intent, "channel_id",
				"渠道标识", "game_id", "游戏标识", "user_id", "用户标识", "game_sdk_ver", "游戏SDK版本名称");
		if (missrParamName != null) {
			listener.onErrorResponse(new SDKError(missrParamName + " 为空",
					4096));
			return;
		}

		bundle.putString("channel_id",
				intent.getStringExtra("channel_id"));
		bundle.putString("game_id",
				intent.getStringExtra("game_id"));
		bundle.putString("user_id",
				intent.getStringExtra("user_id"));
		bundle.putString("game_sdk_ver",
				intent.getStringExtra("game_sdk_ver"));
		
		// biz_id is optional and defaults to "JY" when absent.
		if (intent.hasExtra("biz_id")) {
			bundle.putString("biz_id",
					intent.getStringExtra("biz_id"));
		} else {
			bundle.putString("biz_id", "JY");
		}

		boolean isDebug = intent.getBooleanExtra("debug_mode",
				false);
		bundle.putBoolean("debug_mode", isDebug);
		// Shared static state: pay later copies SharedVars.debugMode into its own bundle, and
		// setDebugMode overwrites it.
		SharedVars.debugMode = isDebug;
		SharedVars.context = context.getApplicationContext();
		bundle.putBoolean("debug_mode",
				SharedVars.debugMode);

		// Dispatcher creation and InitSdk run off the calling thread, so initSDK returns before
		// the outcome is known.
		new Thread(new Runnable() {
			@Override
			public void run() {

				// If dispatcher creation yields null the thread just ends, and the listener
				// receives neither success nor error.
				if (null == DexLoader.getInstance().createDispatchers()) {
					return;
				}
				
				SdkListener.getSdkListener().init(context);
				IDispatcher dispatcher = DexLoader.getInstance()
						.getDispatcherByCommand(Commands.InitSdk);

				// A missing InitSdk dispatcher is only logged, so again the listener hears
				// nothing.
				if (null == dispatcher) {
					SDKLog.e(TAG, "dispatcher Is Null");
				} else {
					SDKLog.i(TAG, "开始调用初始化接口");
					// The caller's listener is wrapped so that SDKService starts before success is
					// passed on; errors are forwarded unchanged.
					dispatcher.invoke(Commands.InitSdk, bundle, context,
							new SDKCallbackListener() {
								@Override
								public void onErrorResponse(SDKError e) {
									SDKLog.i(TAG, "初始化失败!");
									listener.onErrorResponse(e);
								}

								@Override
								public void onSuccessful(int code,
										Response response) {
									SDKLog.i(TAG, "初始化成功，启动SDKService!");
									Intent intent = new Intent(context,
											SDKService.class);
									context.startService(intent);
									listener.onSuccessful(code, response);
								}
							});
				}
			}
		}).start();
	}

	/**
	 * 游戏客户端调用SDK支付
	 */
	public static void pay(final Activity context, Intent intent,
			SDKCallbackListener callBack) throws SDKError {
		// pay reports 4100 to 4103 for a null callback, context, intent and extras, and 4096 for a
		// missing required field.
		if (callBack == null) {
			throw new SDKError("callBack is null",
					4100);
		}
		if (context == null) {
			callBack.onErrorResponse(new SDKError("context is null",
					4101));
			return;
		}
		// The application context is stored before the intent is checked, so it changes even when
		// validation then fails.
		SharedVars.context = context.getApplicationContext();
		if (intent == null) {
			callBack.onErrorResponse(new SDKError("intent is null",
					4102));
			return;
		}
		if (intent.getExtras() == null) {
			callBack.onErrorResponse(new SDKError("params is null",
					4103));
			return;
		}

		final Bundle bundle = new Bundle();
		// Only product_name, order_amount and app_name are required; cp_order_id, notify_url and
		// attach_info are copied even when absent, as null entries.
		String missrParamName = findMissingParam(intent,
				"product_name", "商品名称",
				"order_amount", "金额",
				"app_name", "应用名称");
		if (missrParamName != null) {
			callBack.onErrorResponse(new SDKError(missrParamName + " 为空",
					4096));
			return;
		}
		bundle.putString("app_name", intent
				.getStringExtra("app_name"));
		bundle.putString("cp_order_id", intent
				.getStringExtra("cp_order_id"));
		bundle.putString("order_amount", intent
				.getStringExtra("order_amount"));
		bundle.putString("product_name", intent
				.getStringExtra("product_name"));
		bundle.putString("notify_url", intent
				.getStringExtra("notify_url"));
		bundle.putString("attach_info", intent
				.getStringExtra("attach_info"));
		// Debug mode comes from the value last set by initSDK or setDebugMode, not from this
		// intent.
		bundle.putBoolean("debug_mode",
				SharedVars.debugMode);

		IDispatcher dispatcher = DexLoader.getInstance()
				.getDispatcherByCommand(Commands.Pay);

		if (dispatcher == null) {
			callBack.onErrorResponse(new SDKError(
					"Unauthrize or authrize unsuccess,please authrize again",
					4097));
		} else {
			// Runs on the caller's thread and hands the caller's callback straight to the
			// dispatcher, unlike initSDK, which wraps its listener.
			dispatcher.invoke(Commands.Pay, bundle, context, callBack);
		}
	}

	/**
	 * Only the shared flag changes; bundles already built keep their earlier value.
	 */
	public static void setDebugMode(boolean isDebugMode) {
		SharedVars.debugMode = isDebugMode;
	}
}
