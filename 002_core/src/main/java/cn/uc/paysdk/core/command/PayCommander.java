/*
 * Entry point for payment commands. call refuses to go on until AppHolder.initialized is true.
 * When it is not, call reports SDKError 4095 to the listener and returns a bundle with status -1.
 * For the Pay command, startPay registers the pay listener, optionally updates debug mode, reads
 * the order strings and hands them to PayCtrl.startPay. The payment outcome arrives later through
 * the registered listener, never through the returned bundle.
 */
package cn.uc.paysdk.core.command;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.pay.PayCtrl;
import cn.uc.paysdk.face.Commands;
import cn.uc.paysdk.face.ICall;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.logger.Logs;

public class PayCommander implements ICall {
    private static final String TAG = "PayCommander";

    /**
     * params must be non-null, because containsKey is called on it straight away. Keys that are
     * absent give null strings, which are passed on to PayCtrl unchanged.
     */
    private Bundle startPay(Bundle params, SDKCallbackListener callbackListener) {
        // 设置支付回调监听器
        UCCallbackListenersSets.setPayListener(callbackListener);

        // 设置debug模式
        if (params.containsKey("debug_mode"))
            AppHolder.debugMode = params.getBoolean("debug_mode");

        String appName = params.getString("app_name");
        String cpOrderId = params.getString("cp_order_id");
        String orderAmount = params.getString("order_amount");
        String productName = params.getString("product_name");
        String attachInfo = params.getString("attach_info");
        String notifyUrl = params.getString("notify_url");
        Logs.logActivity(TAG, "StartPay");
        PayCtrl.startPay(AppHolder.appContext, appName, cpOrderId, orderAmount, productName, attachInfo,notifyUrl);
        return null;
    }

    @Override
    public Bundle call(Commands cmd, Bundle params, Activity activity, SDKCallbackListener callbackListener) {
        Bundle bundle = new Bundle();

        // Checked before the listener is stored, so a refused call leaves the previously
        // registered pay listener in place.
        if (!AppHolder.initialized) {
            Log.w("pay", "尚未初始化，不能调用支付功能");
            if (callbackListener != null)
                callbackListener.onErrorResponse(new SDKError("Has not been initialized", 4095));

            bundle.putInt("status", -1);
            return bundle;
        }

        // Only Pay is handled here. Any other command returns null.
        switch (cmd) {
            case Pay:
                bundle = startPay(params, callbackListener);
                break;
            default:
                bundle = null;
        }
        return bundle;
    }
}
