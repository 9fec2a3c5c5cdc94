/*
 * Sends a signed request to the payment gateway and returns the verified response data. A
 * GatewayRequest supplies the service name, secure mode and JSON body. send wraps them with
 * version, game id and business id, signs the parameter string with MD5 or RSA, and posts it. It
 * then checks the reply's status, its secure mode against the requested one, and its signature.
 * Each checked or caught failure is logged and yields null, so a null result means the call did
 * not succeed.
 */
package cn.uc.paysdk.core.gateway;

import android.text.TextUtils;

import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.crypto.Md5Util;
import cn.uc.paysdk.lib.crypto.RsaUtil;
import cn.uc.paysdk.lib.http.HttpRequester;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.param.RequestParams;
import cn.uc.paysdk.lib.param.ResponseParams;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网关Gateway
 *
 */
public class Gateway {
    private static final String TAG = "GatewayService";

    public static final String SECURE_MD5 = "MD5";
    public static final String SECURE_RSA = "RSA";

    /**
     * 用于提供GateWay请求的基础数据.
     */
    public interface GatewayRequest {
        String getSecureMode();

        String getService();

        void writeParams(JSONObject reqData) throws JSONException;
    }

    /**
     * Uses the fixed gateway address; send can be called directly for another endpoint.
     */
    public static JSONObject request(GatewayRequest gatewayRequest) {
        return send("https://paycenter.example/game/psdk/api.htm", gatewayRequest);
    }

    public static JSONObject send(String url, GatewayRequest request) {
        Logs.d(TAG, "start request");
        HttpRequester httpClient = new HttpRequester();
        String responseBody = "";

        String service = request.getService();
        String secure_mode = request.getSecureMode();
        // The requested mode is kept in its own variable because secure_mode is overwritten by the
        // reply's value, and the two are compared before verifying.
        final String requestSecureMode = secure_mode;
        boolean success = false;
        JSONObject rspData = null;
        try {
            Map<String, String> reqParams = new HashMap<String, String>();

            reqParams.put("service", service);
            reqParams.put("version", "1.0");
            reqParams.put("game_id", AppHolder.gameId);
            reqParams.put("biz_id", IShareVarsOperater.getGAME_BIZ_ID());
            reqParams.put("secure_mode", secure_mode);

            JSONObject reqData = new JSONObject();
            // The implementation writes the body, which is then sent as the single string field
            // req_data, so the signature covers it as text.
            request.writeParams(reqData);

            String reqDataStr = reqData.toString();

            reqParams.put("req_data", reqDataStr);

            String signDataStr = RequestParams.toSignString(reqParams, null, false);

            Logs.d(TAG, "网关请求签名数据:" + signDataStr);

            String sign;
            /**
             * 对请求进行签名.
             */
            if (SECURE_MD5.equalsIgnoreCase(secure_mode)) {
                // MD5 mode appends the private key to the sign string and hashes the result. Every
                // other mode, including null, takes the RSA branch.
                sign = Md5Util.md5(signDataStr + AppHolder.privateKey);
            } else {
                sign = RsaUtil.sign(signDataStr, AppHolder.privateKey);
            }

            Logs.d(TAG, "request data sign:" + sign);

            reqParams.put("sign", sign);
            byte[] data = httpClient.post(url, reqParams);
            if (data != null && data.length >= 0) {
                responseBody = new String(data, "UTF-8");
                JSONObject json = new JSONObject(responseBody);
                String status = json.getString("status");

                // A status other than ok logs error_code and error_msg and returns null.
                if (status != null && status.equalsIgnoreCase("ok")) {
                    secure_mode = json.getString("secure_mode");
                    String rspDataStr = json.getString("rsp_data");
                    if (TextUtils.isEmpty(rspDataStr)) {
                        Logs.e("GatewayService", "response body is empty!");
                    } else {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("status", status);
                        params.put("secure_mode", secure_mode);
                        params.put("rsp_data", rspDataStr);

                        String signStr = ResponseParams.toSignString(params);
                        String responseSign = json.getString("sign");

                        Logs.d(TAG, "网关响应签名数据" + signStr);

                        // A reply whose mode differs from the requested one is rejected without
                        // verification. For example, an RSA request answered in MD5 mode fails
                        // here.
                        if (requestSecureMode == null || !requestSecureMode.equalsIgnoreCase(secure_mode)) {
                            Logs.e("GatewayService", "invalid response secure_mode[" + secure_mode + "]");
                        } else if (RequestParams.SECURE_MODE.equalsIgnoreCase(secure_mode)) {
                            success = RsaUtil.verify(signStr, responseSign, AppHolder.publicKey);
                        } else if(SECURE_MD5.equalsIgnoreCase(secure_mode)){
                            String verify = Md5Util.md5(signStr + AppHolder.privateKey);
                            success = (verify.equalsIgnoreCase(responseSign));
                        } else {
                            Logs.e("GatewayService", "invalid response secure_mode[" + secure_mode + "]");
                        }
                        if (!success) {
                            Logs.e("GatewayService", "failed to verify response!");
                        } else {
                            Logs.d(TAG, "request succeed!");
                            // Only after verification is rsp_data parsed into the returned object;
                            // a parse error here is caught below and still yields null.
                            rspData = new JSONObject(rspDataStr);
                        }
                    }
                } else {
                    String code = json.getString("error_code");
                    String errorMsg = json.getString("error_msg");
                    Logs.e(TAG, "[errorCode:" + code + "]response status is not ok. msg:" + errorMsg);
                }
            } else {
                Logs.e(TAG, "network error:make sure network is connected!");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            Logs.e("GatewayService", "failed[Unsupport encoding]!");
        } catch (IOException e) {
            e.printStackTrace();
            Logs.e(TAG, "failed[Network IO error]!");
        } catch (JSONException e) {
            e.printStackTrace();
            Logs.e(TAG, "failed[Json Object is invalid]!");
        } catch (SDKError sdkError) {
            sdkError.printStackTrace();
        }
        return rspData;
    }

}
