/*
 * Reports the notification status of a trade to the gateway through the sync service. The trade
 * id, user id and status go into an RSA-signed request. The reply is parsed by SyncResponse, and
 * the method returns true only when its status equals ok, ignoring case. Success, an empty reply
 * and each caught exception are logged with Logs.logTyped under the SyncResult type as an oid, rs
 * and desc string, so results can be traced per trade. Exceptions inside the request are caught
 * and give false.
 */
package cn.uc.paysdk.core.gateway;

import cn.uc.paysdk.core.response.OrderStatus;
import cn.uc.paysdk.core.response.SyncResponse;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.crypto.RsaUtil;
import cn.uc.paysdk.lib.http.HttpRequester;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.param.RequestParams;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 同步订单.
 */
public class OrderSync {
    private static final String TAG = "OrderSync";
    private static final String SERVICE_NAME = "cn.uc.paysdk.notify.sync";

    private static final String API_URL = "https://paycenter.example/game/psdk/api.htm";

    /**
     * 同步订单.
     *
     * @param tradeId   交易id.
     * @param orderStatus   订单状态.
     * @return 同步结果.
     */
    public static boolean sync(String tradeId, OrderStatus orderStatus) {
        // orderStatus is dereferenced here, before the try, so a null orderStatus is not caught by
        // this method.
        Logs.d(TAG, "开始同步订单CP通知状态[tradeId:" + tradeId + "][status:" + orderStatus.getStatus() + "]");
        HttpRequester httpClient = new HttpRequester();
        try {
            Map<String, String> reqParams = new HashMap<String, String>();

            reqParams.put("service", SERVICE_NAME);
            reqParams.put("version", "1.0");
            reqParams.put("game_id", AppHolder.gameId);
            reqParams.put("secure_mode", RequestParams.SECURE_MODE);
            reqParams.put("biz_id", IShareVarsOperater.getGAME_BIZ_ID());

            JSONObject reqData = new JSONObject();

            reqData.put("trade_id", tradeId);
            reqData.put("user_id", AppHolder.userId);
            // notify_status carries the value from getStatus, the same value logged above.
            reqData.put("notify_status", orderStatus.getStatus());

            String reqDataStr = reqData.toString();

            reqParams.put("req_data", reqDataStr);

            String signDataStr = RequestParams.toSignString(reqParams, null, false);

            Logs.d(TAG, "签名原始串:" + signDataStr);

            String sign = RsaUtil.sign(signDataStr, AppHolder.privateKey);

            Logs.d(TAG, "签名结果:" + sign);

            reqParams.put("sign", sign);

            byte[] respStr = httpClient.post(API_URL, reqParams);

            if (respStr != null && respStr.length > 0) {
                try {
                    // This log decodes with the platform default charset, while the parse below
                    // uses UTF-8. A failure while logging is caught, so parsing still runs.
                    Logs.w(TAG, "Sync Result,oid="+tradeId+"&rs=Resp&desc=Remote Server Resp:"+new String(respStr));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                SyncResponse response = SyncResponse.parse(new String(respStr, "UTF-8"));

                Logs.d(TAG, "同步订单CP通知状态完成." + response.getStatus());
                /**
                 * 成功.
                 */
                if (response.getStatus().equalsIgnoreCase("ok")) {
                    Logs.logTyped(TAG, "SyncResult", "oid="+tradeId+"&rs=Succ&desc=Sync Success");
                    return true;
                }
            } else {
                // An empty or missing body is logged as a network failure.
                Logs.logTyped(TAG, "SyncResult", "oid=" + tradeId + "&rs=Fail&desc=Fail For Network Error");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logs.logTyped(TAG, "SyncResult", "oid=" + tradeId + "&rs=Fail&desc=Sync Fail For:Unsupport Encoding");
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            Logs.logTyped(TAG, "SyncResult", "oid="+tradeId+"&rs=Fail&desc=Sync Fail For:Network Occur Error");
        } catch (JSONException e) {
            e.printStackTrace();
            Logs.logTyped(TAG, "SyncResult", "oid="+tradeId+"&rs=Fail&desc=Sync Fail For:Json Error");
        } catch (Exception e) {
            // Any other exception logs its message in desc, for example "Sync Fail For:" followed
            // by that message.
            Logs.logTyped(TAG, "SyncResult", "oid="+tradeId+"&rs=Fail&desc=Sync Fail For:"+e.getMessage());
            e.printStackTrace();
        }
        // Every path except an ok reply ends here.
        return false;
    }
}
