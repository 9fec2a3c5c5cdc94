/*
 * Delivers the final result of a payment order to the app's registered callback listener and
 * records the outcome. notifyCPOrderResult takes a server order query and builds a JSON payload
 * with buildNotifyParams. For a successful order it calls onSuccessful and then reads the reply
 * the listener left on the Response; failed and cancelled orders go to notifyFailure. notifyCP is
 * the entry point for orders that failed before any query. Both paths prefer the pay listener over
 * the init listener, update the history order table through HistoryOrderDao and send an order
 * notification through OrderSync; CP-confirmed outcomes are also synced to the server through the
 * gateway.
 */
package cn.uc.paysdk.core.notify;

import android.content.Context;

import cn.uc.paysdk.core.commons.UCCallbackListenersSets;

import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.response.OrderQueryResponse;
import cn.uc.paysdk.core.response.OrderStatus;
import cn.uc.paysdk.core.util.EventTracker;
import cn.uc.paysdk.core.util.OrderSync;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.PackageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知CP，CP回到
 */
public class CPNotifyUtil {

    /**
     * Order status codes, compared case-insensitively with OrderDetail.getOrderStatus(): "00"
     * takes the success path, "01" and "99" take the failure path, and any other value gets no
     * notification at all.
     */
    public static final String RESP_SUCCESS = "00";
    public static final String RESP_FAILURE = "01";
    public static final String RESP_CANCELLED = "99";

    /* 日志TAG */
    private static String TAG = "CPNotifyUtil";

    /**
     * 生成通知CP的数据对象
     *
     * @param orderDetail 订单对象
     * @return JSONObject 通知数据对象
     * @throws JSONException
     */
    private static JSONObject buildNotifyParams(OrderQueryResponse.OrderDetail orderDetail) throws JSONException {
        // 生成通知CP应用的数据
        JSONObject json = new JSONObject();
        // Android's JSONObject.put removes the key when the value is null, so each of these fields
        // is absent from the payload whenever its getter returns null.
        json.put("CP_ORDER_ID", orderDetail.getOrderId()); // CP订单ID
        json.put("TRADE_ID", orderDetail.getTradeId()); // UC易连订单ID
        json.put("PAY_TYPE", orderDetail.getPayType());// 支付方式
        json.put("PAY_MONEY", orderDetail.getOrderAmount()); // 订单金额
        json.put("ORDER_STATUS", orderDetail.getOrderStatus()); // 订单结果状态
        json.put("ORDER_FINISH_TIME", orderDetail.getFinishTime()); // 订单完成时间
        json.put("PRO_NAME", orderDetail.getProductName()); // 添加产品名称
        // A null remark or attach info is replaced by an empty string, so EXT_INFO and ATTACH_INFO
        // are always present in the payload.
        if (orderDetail.getRemark() != null) {
            json.put("EXT_INFO", orderDetail.getRemark()); // CP应用的备注信息,原样返回
        } else {
            json.put("EXT_INFO", ""); // CP应用的备注信息,原样返回
        }

        if (orderDetail.getAttachInfo() != null) {
            json.put("ATTACH_INFO", orderDetail.getAttachInfo()); // CP应用的备注信息,原样返回
        } else {
            json.put("ATTACH_INFO", ""); // CP应用的备注信息,原样返回
        }

        return json;
    }

    /**
     * Pushes the final status to the server through the gateway OrderSync, not the util OrderSync
     * imported above. The history row is marked server-synced only when that call returns true; on
     * false it stays unsynced.
     */
    private static void syncOrderStatus(Context context, String tradeId,
                                        OrderStatus status) {
        boolean retv = cn.uc.paysdk.core.gateway.OrderSync.sync(tradeId, status);
        if (retv) {
            HistoryOrderDao.markServerSynced(context, tradeId);
        }
    }

    /**
     * 通知CP订单失败
     *
     * @param context
     * @param oid     当前所在订单号
     */
    public static void notifyCP(Context context, String oid, String product) {
        // Picks the pay listener first and falls back to the init listener. With neither
        // registered, the failure is only logged and no history row is updated.
        SDKCallbackListener listener;
        if (UCCallbackListenersSets.getPayListener() != null) {
            listener = UCCallbackListenersSets.getPayListener();
        } else if (UCCallbackListenersSets.getInitListener() != null) {
            listener = UCCallbackListenersSets.getInitListener();
        } else {
            listener = null;
        }

        if (listener == null) {
            Logs.logTyped(TAG, "NotifyCP", "oid=" + oid + "&rs=Fail&desc=Notify Fail For No Available Listeners");
        } else {
            notifyFailure(context, oid, product, listener);
        }
    }

    /**
     * Sends SDKError 4104 "Pay Unsuccess" to the listener only when no SDK activity is on top or
     * running; otherwise it only logs. In both cases it then stores "02" as the CP notify value
     * for oid, marks the row server-synced and sends an order notification with false, so the
     * history is updated whether or not the callback fired.
     */
    private static void notifyFailure(Context context, String oid, String product, SDKCallbackListener listener) {
        if (!PackageUtils.isSdkActivityOnTop(context) && !PackageUtils.isSdkActivityRunning(context)) {
            Logs.logTyped(TAG, "NotifyCP", "oid=" + oid + "&rs=Fail&desc=Notify Fail For Is Not SDKActivity.");
            SDKError error = new SDKError("Pay Unsuccess", 4104);
            listener.onErrorResponse(error);
        } else {
            Logs.logTyped(TAG, "NotifyCP", "oid=" + oid + "&rs=Fail&desc=Order occur failure.");
        }

        HistoryOrderDao.updateCpNotify(context, oid, "02");
        HistoryOrderDao.markServerSynced(context, oid);
        OrderSync.sendOrderNotification(context, false, product, oid);
    }

    /**
     * 通知CP最终的订单结果
     *
     * @param context
     * @param resp       服务器返回的订单查询
     * @param fromIgnore 为true时上报call_add事件
     * @return true 如果CP已确认订单结果，或已通知CP订单失败
     */
    public static boolean notifyCPOrderResult(Context context, OrderQueryResponse resp, boolean fromIgnore) {
        // Stays false unless the failure path runs, because the CP-confirmed branches return true
        // directly. Each of these ends with false: a null response, a status other than "ok", no
        // listener, an unknown order status, or a missing or invalid CP reply.
        boolean sentNotify = false;
        if (resp != null) {
            Logs.d(TAG, "order query success , begin notify CP");
            String status = resp.getStatus();
            if ("ok".equalsIgnoreCase(status)) {
                OrderQueryResponse.OrderDetail orderDetail = resp.getOrderDetail();

                try {
                    // A JSONException here, or a null OrderDetail, is caught by the outer catch,
                    // and the method then returns false.
                    JSONObject jsonParam = buildNotifyParams(orderDetail);
                    Logs.d(TAG, "GenerateCPNotifyParams:" + jsonParam.toString());
                    SDKCallbackListener listener;
                    if (UCCallbackListenersSets.getPayListener() != null) {
                        listener = UCCallbackListenersSets.getPayListener();
                    } else if (UCCallbackListenersSets.getInitListener() != null) {
                        listener = UCCallbackListenersSets.getInitListener();
                    } else {
                        listener = null;
                    }

                    if (listener == null) {
                        Logs.logTyped(TAG, "NotifyCP", "oid=" + orderDetail.getTradeId() + "&rs=Fail&desc=Notify Fail For No Available Listeners");
                    } else if (RESP_SUCCESS.equalsIgnoreCase(orderDetail
                            .getOrderStatus())) {
                        // The listener receives status 1, type 101, the JSON payload as data and
                        // the trade id, all on this one Response object.
                        Response uc_Response = new Response();
                        uc_Response.setStatus(1);
                        uc_Response.setType(101);
                        uc_Response.setData(jsonParam.toString());
                        uc_Response.setTradeId(orderDetail.getTradeId());
                        Logs.w(TAG, "NotifyCP,oid=" + orderDetail.getTradeId() + "&rs=Start&msg=Notify Start");
                        try {
                            // An exception thrown by the listener is logged, and the code still
                            // goes on to read the reply. The method returns false at once only if
                            // the logging itself throws.
                            listener.onSuccessful(1, uc_Response);
                            if (fromIgnore) {
                                EventTracker.logEvent(TAG, "call_add", "order=" + orderDetail.getTradeId() +
                                        "&money=" + orderDetail.getOrderAmount());
                            }

                        } catch (Exception ex) {
                            try {
                                Logs.w(TAG, "CP APP Cause An Err:" + ex.getMessage() +
                                        " ,On Order:" + orderDetail.getTradeId());
                            } catch (Exception logEx) {
                                // 日志输出失败时不再检查CP的回应
                                logEx.printStackTrace();
                                return sentNotify;
                            }
                        }

                        try {
                            // The listener answers by setting the message on the same Response.
                            // Example: order status "00" with message "00" stores SUCCESSFUL,
                            // sends a notification, syncs SUCCESSFUL to the server and returns
                            // true; message "01" does the same with FAILURE. Any other message, or
                            // none, is only logged, and the method falls through to return false.
                            if (uc_Response.getMessage() != null
                                    && uc_Response.getMessage().equalsIgnoreCase("00")) {
                                Logs.logTyped(TAG, "NotifyCP",
                                        "oid=" + orderDetail.getTradeId() + "&rs=Succ&desc" +
                                                "=CP Resp 'Success',Start Sync To Server");
                                HistoryOrderDao.updateCpNotify(context, orderDetail.getTradeId(),
                                        OrderStatus.SUCCESSFUL.getCode());
                                OrderSync.sendOrderNotification(context, true, orderDetail.getProductName(), orderDetail.getTradeId());
                                syncOrderStatus(context, orderDetail.getTradeId(),
                                        OrderStatus.SUCCESSFUL);
                                return true;
                            } else if (uc_Response.getMessage() != null
                                    && uc_Response.getMessage().equalsIgnoreCase("01")) {
                                Logs.logTyped(TAG, "NotifyCP", "oid=" + orderDetail.getTradeId()
                                        + "&rs=Succ&desc=CP Resp 'UnSuccess',Start Sync To Server");
                                HistoryOrderDao.updateCpNotify(context, orderDetail.getTradeId(),
                                        OrderStatus.FAILURE.getCode());
                                OrderSync.sendOrderNotification(context, true, orderDetail.getProductName(), orderDetail.getTradeId());
                                syncOrderStatus(context, orderDetail.getTradeId(),
                                        OrderStatus.FAILURE);
                                return true;
                            } else if (uc_Response.getMessage() != null) {
                                Logs.logTyped(TAG, "NotifyCP",
                                        "oid=" + orderDetail.getTradeId() + "&rs="
                                                + "Fail&desc=CP Resp Invalid Value "
                                                + uc_Response.getMessage());
                            } else {
                                Logs.logTyped(TAG, "NotifyCP",
                                        "oid=" + orderDetail.getTradeId()
                                                + "&rs=Fail&desc=CP Do No Resp");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                    } else if (RESP_FAILURE
                            .equalsIgnoreCase(orderDetail.getOrderStatus())
                            || RESP_CANCELLED.equalsIgnoreCase(orderDetail
                            .getOrderStatus())) {
                        // Orders the server reports as "01" or "99" go through notifyFailure.
                        // sentNotify becomes true even when notifyFailure only logged because an
                        // SDK activity was showing.
                        notifyFailure(context, orderDetail.getTradeId(), orderDetail.getProductName(), listener);
                        sentNotify = true;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return sentNotify;
    }

}
