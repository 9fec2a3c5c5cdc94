/*
 * Static state shared by the order polling code: the pay config, the current order and the queue
 * of trades waiting for a server query. AlipayTransaction appends one map per trade to
 * pendingQueries, and HandlerController.controllerStart clears it. Vector synchronizes each single
 * call on it.
 */
package cn.uc.paysdk.core.notify;

import cn.uc.paysdk.core.commons.UCCallbackListenersSets;
import cn.uc.paysdk.core.gateway.AuthResponse;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.core.gateway.AuthResponse.PayConfig;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

/**
 * 轮询机制中的共享变量
 * 一处存贮，多处使用
 */
public class ShareVars {
    public static PayConfig payConfig; //配置信息
    public static AuthResponse orderRecord; //当前订单
    public static final int MAX_RETRY_COUNT = 3;
    public static Vector<HashMap<String, JSONObject>> pendingQueries = new Vector<>();
    public static int queryRetryCount = 0;

    /**
     * Sends SDKError 4104 "Pay Unsuccess" to the pay listener, or else to the init listener; with
     * neither it does nothing. An exception from the callback is only logged with the order id.
     */
    public static void notifyOrderFail(String orderId) {
        try{
            SDKCallbackListener uc_SDKCallbackListener;
            if (UCCallbackListenersSets.getPayListener() != null) {
                uc_SDKCallbackListener = UCCallbackListenersSets.getPayListener();
            } else if (UCCallbackListenersSets.getInitListener() != null) {
                uc_SDKCallbackListener = UCCallbackListenersSets.getInitListener();
            } else {
                uc_SDKCallbackListener = null;
            }
            if (uc_SDKCallbackListener != null) {
                SDKError uc_SDKError = new SDKError("Pay Unsuccess", 4104);
                uc_SDKCallbackListener.onErrorResponse(uc_SDKError);
            }
        } catch (Exception e) {
            Logs.e("ShareVars", "OrderId:" + orderId + " Fail To Notify OrderFail Value To CP");
        }
    }
}
