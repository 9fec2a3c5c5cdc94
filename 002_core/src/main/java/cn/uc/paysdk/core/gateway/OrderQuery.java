/*
 * Asks the gateway for the state of one trade. It builds the order query parameters with the trade
 * id and user id, RSA-signs them with the private key, posts them and hands the UTF-8 reply to
 * OrderQueryResponse.parse. The return type is Object because success gives the parsed response
 * while any caught exception gives a String describing the error plus any reply text, so callers
 * must check which type they got.
 */
package cn.uc.paysdk.core.gateway;

import cn.uc.paysdk.core.response.OrderQueryResponse;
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

public class OrderQuery {
    private static final String TAG = "OrderQuery";
    private static final String SERVICE_NAME = "cn.uc.paysdk.order.query";

    private static final String API_URL = "https://paycenter.example/game/psdk/api.htm";

    public static Object query(String tradeId) {
        Logs.d(TAG, "开始调用查询接口[" + API_URL + "][tradeId:" + tradeId + "]");

        HttpRequester httpClient = new HttpRequester();
        String responseBody = "";
        try {
            Map<String, String> reqParams = new HashMap<String, String>();

            reqParams.put("service", SERVICE_NAME);
            reqParams.put("version", "1.0");
            reqParams.put("game_id", AppHolder.gameId);
            // The mode always comes from RequestParams.SECURE_MODE and the signature always uses
            // RsaUtil, whereas Gateway.send chooses both per request.
            reqParams.put("secure_mode", RequestParams.SECURE_MODE);
            reqParams.put("biz_id", IShareVarsOperater.getGAME_BIZ_ID());

            JSONObject reqData = new JSONObject();

            reqData.put("trade_id", tradeId);
            reqData.put("user_id", AppHolder.userId);

            String reqDataStr = reqData.toString();

            reqParams.put("req_data", reqDataStr);

            String signDataStr = RequestParams.toSignString(reqParams, null, false);

            Logs.d(TAG, "签名原始串:" + signDataStr);

            String sign = RsaUtil.sign(signDataStr, AppHolder.privateKey);

            Logs.d(TAG, "签名结果:" + sign);

            reqParams.put("sign", sign);

            byte[] data = httpClient.post(API_URL, reqParams);

            // An empty or missing reply throws here and lands in the generic catch. Since
            // responseBody is still empty at that point, the result is "Network Error,Resp:".
            if (data != null && data.length > 0) {
                responseBody = new String(data, "UTF-8");
                Logs.d(TAG, "订单查询完毕:[tradeId:" + tradeId + "]" + responseBody);
                return  OrderQueryResponse.parse(responseBody);
            } else {
                throw new Exception("Network Error");
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // If decoding fails, responseBody has not been assigned yet, so the reply text after
            // "Resp:" is empty.
            return "Unsupport Encoding,Resp:" + responseBody;
        } catch (ClientProtocolException e) {
            e.printStackTrace();
            return "Network Error";
        } catch (JSONException e) {
            e.printStackTrace();
            // JSON errors can come from building the request or from parsing the reply. Only in
            // the second case does the string end with the raw reply text, as in "Json
            // Error,Resp:" followed by the reply.
            return "Json Error,Resp:" + responseBody;
        } catch (Exception e) {
            e.printStackTrace();
            return e.getMessage() + ",Resp:" + responseBody;
        }
    }

}
