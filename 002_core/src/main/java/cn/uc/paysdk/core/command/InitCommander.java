/*
 * Initialises the SDK from the parameter bundle that the host passes in. call stores the activity
 * as the context and then runs initSdk. initSdk loads language resources, sets debug mode, and
 * copies identity strings into AppHolder. It then registers the init listener and requires either
 * a non-empty app key and secret or a successful license load. Every outcome goes through
 * notifyInitResult, which posts to AppHolder.handler. The result therefore reaches the listener
 * registered just before, on that handler's thread and not inside call.
 */
package cn.uc.paysdk.core.command;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.config.ConfigManager;
import cn.uc.paysdk.core.util.LicenseChecker;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.utils.CrashReporter;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;

/**
 * SDK初始化命令的通讯协调器
 */
public class InitCommander implements ICall {

    private static final String TAG = "InitCommander";

    private Context context = null;

    /**
     * Runs the callback later on the handler's looper, so it must not depend on state that changes
     * after initSdk returns.
     */
    private void notifyInitResult(final int resultCode, final String msg) {
        AppHolder.handler.post(new Runnable() {

            public void run() {
                UCCallbackListenersSets.callbackInitResult(resultCode, msg);
            }
        });
    }

    /**
     * 初始化SDK;密钥不可用时改用许可检查
     */
    private void initSdk(Bundle params, SDKCallbackListener listener) {

        if (params != null) {
            try {
                ResourceLoader.getInstance(context).loadLanguage(); // 加载语言项
                // Bundle.getBoolean yields false when the key is absent, so a missing debug_mode
                // turns debugging off.
                AppHolder.debugMode = params.getBoolean("debug_mode");
                Logs.setDebugMode(AppHolder.debugMode);
                Logs.d(TAG, "开始初始化");

                // Runs after debug mode is applied, so any logging during AppHolder.init already
                // follows the requested mode.
                AppHolder.init(context);

                // Missing keys make getString return null, and those nulls are stored in AppHolder
                // as they are.
                String value = params.getString("game_sdk_ver");
                AppHolder.gameSdkVersion = value;
                value = params.getString("channel_id");
                AppHolder.channelId = value;
                value = params.getString("game_id");
                AppHolder.gameId = value;
                value = params.getString("user_id");
                AppHolder.userId = value;
                value = params.getString("biz_id");
                AppHolder.bizId = value;

                UCCallbackListenersSets.setInitListener(listener);

                Logs.logActivity(TAG, "InitSDK");

                // Fails only when the key or secret is empty and the license fallback also fails.
                // Keys that are already present skip LicenseChecker entirely.
                if ((TextUtils.isEmpty(AppHolder.appKey) || TextUtils.isEmpty(AppHolder.appSecret)) && !LicenseChecker.loadConfig()) {
                    notifyInitResult(0, "加载密钥失败!");
                } else {
                    new CrashReporter(context);
                    ConfigManager.load();
                    notifyInitResult(1, "初始化成功!");
                }
            } catch (Exception e) {
                // Any exception, whether from resource loading, AppHolder.init or config loading,
                // clears the initialised flag and reports code 0 with the exception text.
                AppHolder.initialized = false;
                notifyInitResult(0, "初始化失败：" + e.toString());
                Logs.e(TAG, "初始化失败：" + e.getMessage());
            }
        } else {
            // The listener is still registered on null params so that this failure can reach the
            // caller.
            UCCallbackListenersSets.setInitListener(listener);
            notifyInitResult(0, "初始化失败：初始化参数为空!");
            Logs.e(TAG, "初始化参数为空!");
        }
    }

    @Override
    public Bundle call(Commands cmd, Bundle parameters, Activity activity, final SDKCallbackListener listener) {
        // The activity becomes the context used by ResourceLoader and AppHolder.init.
        context = activity;
        initSdk(parameters, listener);
        return null;
    }
}
