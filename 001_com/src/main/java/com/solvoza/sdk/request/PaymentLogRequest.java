/*
 * Reports a finished UC payment. The constructor reads the payment response's JSON and copies the
 * order fields into a new object with agentId 1 and the bound app id. It sends that object,
 * encrypted by RsaUtil.encryptString, as the single detail argument, and the reply's data is
 * ignored.
 */
package com.solvoza.sdk.request;

import cn.uc.paysdk.face.commons.Response;

import com.app.channel.RsaUtil;
import com.pp.httploader.LoadInfo;
import com.pp.httploader.data.PPHttpBaseData;
import com.solvoza.sdk.PPSingleSDK;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentLogRequest  extends BaseRequestHandler {
    public PaymentLogRequest(Response resp) {
        try {
            JSONObject retjson = new JSONObject(resp.getData());
            JSONObject json = new JSONObject();
            json.put("orderId", retjson.optString("CP_ORDER_ID", ""));
            json.put("tradeId", retjson.optString("TRADE_ID", ""));
            json.put("agentId", 1);
            // Missing fields fall back to empty strings, or to 0.0 for the amount, so a partial
            // response still produces a detail.
            json.put("amount", retjson.optDouble("PAY_MONEY", 0.0));
            json.put("payType", retjson.optString("PAY_TYPE", ""));
            json.put("orderStatus", retjson.optString("ORDER_STATUS",""));
            json.put("orderTime", retjson.optString("ORDER_FINISH_TIME", ""));
            json.put("appId", PPSingleSDK.getInstance().getBindAppId());
            setLoadingArg("detail", RsaUtil.encryptString(json.toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getHttpRequestUrl() {
        return apiUrl("http://api.gamesdk.example/api/logmd.payments");
    }

    @Override
    public boolean usesFormEncoding() {
        return false;
    }

    @Override
    protected void initLoadInfo(LoadInfo loadInfo) {

    }

    @Override
    public PPHttpBaseData parseData(JSONObject content) {
        return null;
    }
}
