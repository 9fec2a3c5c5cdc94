/*
 * Public entry point for a game. initSingleSDK sets up the supporting libraries once and starts
 * the payment SDK, doPayment runs payments, and showBrandPublicity and showExitGameWindow load the
 * display plugin. The instance holds state that the helper classes read and write: the cached init
 * response that marks the payment SDK as ready, the game's wrapped listener, and an extra listener
 * used while a loading dialog waits. Payments and init results depend on initSingleSDK having set
 * listener first.
 */
package com.solvoza.sdk;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import com.app.channel.ChannelConfig;
import com.app.channel.DeviceInfo;
import com.app.channel.NetworkUtils;
import com.pp.httploader.PPHttpLoader;
import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.api.PPPluginManager;
import com.pp.statlogger.PPStatLogger;
import com.solvoza.sdk.crash.CrashHandler;
import com.solvoza.sdk.crash.CrashReporter;
import com.solvoza.sdk.request.PaymentLogRequest;
import com.solvoza.sdk.stats.DiskStatController;
import com.solvoza.sdk.stats.PPActStatLog;
import calvedex.HostInteraction;
import calvedex.SdkConfig;
import calvedex.SdkProxy;

public class PPSingleSDK {

    /**
     * Built once and reused for every init attempt, so its extras keep the values read on the
     * first call.
     */
    private Intent payIntent;
    /**
     * Stays -1 until readAppId finds a non-negative APPID meta-data value.
     */
    private int appId = -1;
    /**
     * -1 means initSingleSDK has not completed. getInstance and the one-time setup check it, and
     * logLogoff measures from it.
     */
    private long initTime = -1;
    private static final String TAG = "PPSingleSDK";
    private static PPSingleSDK instance;

    /**
     * Set by InitCallbackListener on a type 100 response; when non-null, payments go straight to
     * the payment SDK.
     */
    Response cachedResponse;

    /**
     * Also receives init results; PayRunnable sets it so that its loading dialog is closed when
     * init ends.
     */
    SDKCallbackListener extraListener;
    /**
     * The game's listener wrapped in InitCallbackListener. It is null until initSingleSDK runs,
     * and initUcSdk and doPay both call it.
     */
    SDKCallbackListener listener;


    void showToast(Context context, String message) {
        PPGalbeRa.runDelay(new ToastRunnable(this, context, message));
    }

    void reportResponse(Response response) {
        PPHttpLoader.getInstance().sendHttpRequest(new PaymentLogRequest(response), new HttpResultListener(this));
    }

    final void initUcSdk(Activity ctx) {
        try {
            if (payIntent == null) {
                payIntent = new Intent();
                payIntent.putExtra("user_id", DeviceInfo.getUid(ctx));
                payIntent.putExtra("game_id", String.valueOf(appId));
                payIntent.putExtra("channel_id", ChannelConfig.getChannelId(ctx));
                payIntent.putExtra("game_sdk_ver", DeviceInfo.getVersionName(ctx));
                payIntent.putExtra("biz_id", SdkConstants.BIZ_ID);
            }
            // Results go to listener, so this must not run before initSingleSDK has set it.
            SDKCore.initSDK(ctx, payIntent, listener);
        } catch (Exception e) {
            e.printStackTrace();
            // Failures use code -10000, which InitCallbackListener turns into a toast.
            listener.onErrorResponse(new SDKError("抱歉,发生异常,暂时不能支付", -10000));
        }
    }

    /**
     * Returns null if the dialog can't be shown; DismissDialogRunnable then skips the follow-up
     * payment.
     */
    final Dialog showDialog(Activity activity) {
        Dialog dialog;
        try {
            dialog = new LoadingDialog(this, activity);
            dialog.show();
        } catch (Exception e) {
            Log.w(TAG, "showDialog...", e);
            dialog = null;
        }
        return dialog;
    }



    void dismissDialog(Dialog dialog, Runnable runnable) {
        PPGalbeRa.runDelay(new DismissDialogRunnable(this, dialog, runnable));
    }

    void doPay(Activity ctx, Intent data) {
        try {
            // Without a network the payment SDK is never called, and the error uses code -10000 so
            // it shows as a toast.
            if (NetworkUtils.getActiveNetworkInfoOrAny(ctx) == null) {
                listener.onErrorResponse(new SDKError("网络连接异常,请检查网络或稍后再试", -10000));
                return;
            }
            SDKCore.pay(ctx, data, listener);
        } catch (Exception e) {
            e.printStackTrace();
            listener.onErrorResponse(new SDKError("抱歉,发生异常,暂时不能支付", -10000));
        }
    }

    /**
     * The very first call only creates the instance and skips the init check, so initSingleSDK can
     * be reached through it; each later call throws until initTime is set.
     */
    public static PPSingleSDK getInstance() {
        if (instance == null) {
            synchronized (PPSingleSDK.class) {
                if (instance == null) {
                    instance = new PPSingleSDK();
                    return instance;
                }
            }
        }
        if (instance.initTime == -1) {
            throw new IllegalAccessError("you should call initSingleSDK(context) first when you Application onCreate()");
        }
        return instance;
    }

    /**
     * Throws when APPID is missing, has no int value or is negative, because appId is still below
     * 0 in each of those cases.
     */
    private void readAppId(Context context) {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            appId = appInfo.metaData.getInt("APPID", -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (appId < 0) {
            throw new IllegalAccessError("you should declared meta_data<APPID> in AndroidManifest.xml");
        }
    }

    private void logPluginLoadStart(String name) {
        PPActStatLog statLog = new PPActStatLog(this);
        statLog.logtype = "event";
        statLog.action = "load_plugin_started";
        PPStatLogger.log(statLog);
    }

    void logPluginLoadFailed(String name, int errcode) {
        PPActStatLog statLog = new PPActStatLog(this);
        statLog.logtype = "event";
        statLog.action = "load_plugin_failed";
        statLog.object_one = String.valueOf(errcode);
        PPStatLogger.log(statLog);
    }

    private void logDialogCall() {
        PPActStatLog statLog = new PPActStatLog(this);
        statLog.logtype = "event";
        statLog.action = "call_dialog";
        PPStatLogger.log(statLog);
    }

    /**
     * Records the milliseconds since initSingleSDK set initTime, for example 90000 after a minute
     * and a half.
     */
    final void logLogoff() {
        long timeSpent = System.currentTimeMillis() - initTime;
        PPActStatLog statLog = new PPActStatLog(this);
        statLog.logtype = "event";
        statLog.action = "call_logoff";
        statLog.object_one = String.valueOf(timeSpent);
        PPStatLogger.log(statLog);
    }

    final void logCallPay() {
        PPActStatLog statLog = new PPActStatLog(this);
        statLog.logtype = "event";
        statLog.action = "call_pay";
        PPStatLogger.log(statLog);
    }

    private void logGameStart() {
        PPActStatLog log = new PPActStatLog(this);
        log.logtype = "event";
        log.action = "start_game";
        PPStatLogger.log(log);
    }

    /**
     * 显示品牌展示
     *
     * @param context  context,必须是activity的一个子类,一般为this
     * @param callback 回调,品牌展示完毕时调用,用于实现等待品牌展示的需要<BR>
     *                 此回调为可选参数,你可以传null
     */
    public void showBrandPublicity(Activity context, PPBrandPubCallback callback) {
        // BrandPubPluginLoader shows the dialog only when a callback was given.
        logPluginLoadStart(SdkConstants.BRAND_PUB_PLUGIN);
        PPPluginManager.getInstance().loadPlugin(context, SdkConstants.BRAND_PUB_PLUGIN,
                new BrandPubPluginLoader(this, callback, context));
    }

    /**
     * Loads the same plugin as the brand display but asks it for the exit dialog; the logoff is
     * logged when the plugin replies.
     */
    public void showExitGameWindow(Activity context, PPBrandPubCallback callback) {
        logDialogCall();
        logPluginLoadStart(SdkConstants.BRAND_PUB_PLUGIN);
        PPPluginManager.getInstance().loadPlugin(context, SdkConstants.BRAND_PUB_PLUGIN,
                new ExitWindowPluginLoader(this, context, callback));
    }

    /**
     * 初始化单机SDK,请在Application onCreate()中调用本方法。
     *
     * @param context  Context
     * @param callback 回调
     */
    public void initSingleSDK(Context context, SDKCallbackListener callback) {
        // One-time setup. initTime is set once the checks below pass, so a call that throws leaves
        // the whole block to the next call.
        if (initTime == -1) {
            readAppId(context);
            // For example, a package named game.pp passes and game.ppx throws.
            if (!context.getPackageName().endsWith(".pp")) {
                throw new IllegalArgumentException("you should declared your package name endsWith .pp !");
            }
            initTime = System.currentTimeMillis();
            Application application;
            // Any context works: an Activity gives its Application, and any other context is cast
            // from its application context.
            if (context instanceof Activity) {
                application = ((Activity) context).getApplication();
            } else {
                application = (Application) context.getApplicationContext();
            }
            new CrashReporter(new CrashHandler()).install();
            PPHttpLoader.initHttpLoader(application, SdkConstants.ENABLE_LOG);
            //以下是初始化插件
            PPStatLogger.initStatLogger(application, SdkConstants.ENABLE_LOG, new DiskStatController(application));
            PPGalbeRa.initGalbeRa(application, SdkConstants.ENABLE_LOG, new SdkProxy(), new SdkConfig(), new HostInteraction());
            // Runs after initStatLogger, so the event goes to a logger that is already set up.
            logGameStart();
        }
        // Replaced on every call, so the latest callback and context receive the results.
        listener = new InitCallbackListener(this, callback, context);

        // A cached type 100 response is replayed to the new listener without calling the payment
        // SDK again. With no cache, only an Activity context starts the payment SDK, so an init
        // with any other context leaves that to PayRunnable on the first payment.
        if (cachedResponse != null) {
            listener.onSuccessful(100, cachedResponse);
        } else if (context instanceof Activity) {
            initUcSdk((Activity) context);
        }
    }

    public void exitSDK(Activity context) {
        SDKCore.exitSDK(context);
    }

    /**
     * 支付
     *
     * @param context Activity
     * @param data    数据与UC一致
     */
    public void doPayment(Activity context, Intent data) {
        // Runs through runDelay, and PayRunnable decides whether to pay now or initialise first.
        PPGalbeRa.runDelay(new PayRunnable(this, data, context));
    }

    /**
     * 获取AndroidManifest中声明的APPID
     *
     * @return appid, 未读取到appid返回-1
     */
    public int getBindAppId() {
        // Below 0 only while no initSingleSDK call has passed readAppId, since readAppId throws
        // otherwise.
        return appId;
    }

}
