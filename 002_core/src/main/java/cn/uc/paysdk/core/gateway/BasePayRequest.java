/*
 * Base for payment requests sent through Gateway. It writes the order fields, plus app and device
 * details read from AppHolder, into the request body JSON, and it fixes the secure mode to RSA.
 * Each subclass still supplies getService.
 */
package cn.uc.paysdk.core.gateway;

import android.text.TextUtils;

import cn.uc.paysdk.core.pay.OrderInfo;
import cn.uc.paysdk.lib.app.AppHolder;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BasePayRequest implements Gateway.GatewayRequest {

    private OrderInfo order;

    public BasePayRequest(OrderInfo order) {
        this.order = order;
    }

    @Override
    public void writeParams(JSONObject params) throws JSONException{
        // order_id, notify_url and attach_info are added only when non-empty. The other values are
        // put unconditionally; with org.json, putting a null value leaves that key out.
        if (!TextUtils.isEmpty(order.getOrderId())) {
            params.put("order_id", order.getOrderId());
        }
        params.put("user_id", AppHolder.userId);
        params.put("prd_name", order.getProductName());
        params.put("order_amt", order.getAmount());
        params.put("game_ver", AppHolder.appVersionCode);
        params.put("game_sdk_ver", AppHolder.gameSdkVersion); // sdk 版本
        params.put("pay_sdk_ver", AppHolder.sdkVersionName);

        if (!TextUtils.isEmpty(order.getNotifyUrl())) {
            params.put("notify_url", order.getNotifyUrl());
        }
        if (!TextUtils.isEmpty(order.getAttachInfo())) {
            params.put("attach_info", order.getAttachInfo());
        }

        params.put("channel_id", AppHolder.channelId);

        // Phone number, IMSI, IMEI and MAC are likewise sent only when they are known.
        if (!TextUtils.isEmpty(AppHolder.phoneNumber)) {
            params.put("phone", AppHolder.phoneNumber);
        }
        if (!TextUtils.isEmpty(AppHolder.imsi)) {
            params.put("imsi", AppHolder.imsi);
        }
        if (!TextUtils.isEmpty(AppHolder.imei)) {
            params.put("imei", AppHolder.imei);
        }
        if (!TextUtils.isEmpty(AppHolder.mac)) {
            params.put("mac", AppHolder.mac);
        }
        params.put("model", AppHolder.model);
        params.put("os", AppHolder.osName);
        params.put("os_ver", AppHolder.sdkVersion);
        params.put("apn_type", AppHolder.networkType);
    }

    @Override
    public String getSecureMode() {
        // With this mode, Gateway.send signs the request with RsaUtil and accepts only a reply
        // that is also in RSA mode.
        return Gateway.SECURE_RSA;
    }
}
