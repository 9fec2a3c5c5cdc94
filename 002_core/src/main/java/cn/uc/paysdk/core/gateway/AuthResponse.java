/*
 * Parses and checks a gateway authorization reply. The outer JSON must report status ok and RSA
 * mode. Its status, secure_mode and rsp_data are turned into a sign string and verified against
 * the shared public key, and only then is rsp_data read for the payment configuration. That
 * configuration becomes a PayConfig holding the ordered category names plus one PayCategory per
 * name, each with a display name, amount values and pay type ids. The parsed object is also stored
 * in ShareVars.orderRecord so other code can read it.
 */
package cn.uc.paysdk.core.gateway;

import android.text.TextUtils;

import cn.uc.paysdk.core.notify.ShareVars;
import cn.uc.paysdk.core.response.ErrorCodeParser;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.crypto.RsaUtil;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.param.ResponseParams;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 授权响应
 *
 */
public class AuthResponse {
    private static final String TAG = "AuthResponse";

    private String status;
    private String secureMode;

    private String sign;

    private PayConfig payConfig;

    /**
     * Throws SDKError for each failed check: -260 for a mode other than RSA, -259 for a bad
     * signature, -261 for an empty rsp_data and -262 for an empty pay_cfg_info. A status other
     * than ok is mapped from error_code by ErrorCodeParser. A malformed outer JSON or a missing
     * top-level key raises JSONException to the caller, because getString throws on absent keys.
     */
    public static AuthResponse parse(String content) throws JSONException, SDKError{

        AuthResponse authResponse = new AuthResponse();
        final JSONObject json = new JSONObject(content);
        String status = json.getString("status");
        // The status is checked before any signature work, so an error reply is reported with its
        // server error code and message rather than as a verification failure.
        if (json.getString("status") == null || !status.equalsIgnoreCase("ok")) {
            int cue = ErrorCodeParser.toErrorCode(json.getString("error_code"));
            throw new SDKError("Auth Server return error. status is not ok. msg:" + json.getString("error_msg"), cue);
        }

        String secureMode = json.getString("secure_mode");
        // The comparison ignores case, so "rsa" is accepted as well.
        if (!secureMode.equalsIgnoreCase("RSA")) {
            /**
             * 网关授权目前不支持MD5验签.
             */
            throw new SDKError("SDK not support "+secureMode+" secure mode.", -260);
        }

        String sign = json.getString("sign");
        String rspData = json.getString("rsp_data");

        // Only these three fields go into the signed text; the sign field itself is left out.
        // ResponseParams.toSignString decides how they are joined.
        Map<String, String> params = new HashMap<String, String>();
        params.put("status", status);
        params.put("secure_mode", secureMode);
        params.put("rsp_data", rspData);

        String signStr = ResponseParams.toSignString(params);
        Logs.d(TAG, signStr);

        // Verification uses the public key from IShareVarsOperater, whereas Gateway.send checks
        // replies with AppHolder.publicKey.
        boolean isVaild = RsaUtil.verify(signStr, sign, IShareVarsOperater.getPUBLIC_KEY());
        if (!isVaild) {
            throw new SDKError("Verify signature occur error,invalid data.", -259);
        }

        // The fields are stored only after the signature has passed, so a returned object always
        // carries verified status and mode values.
        authResponse.setStatus(json.getString("status"));
        authResponse.setSecureMode(json.getString("secure_mode"));
        authResponse.setSign(json.getString("sign"));

        String responseBody = json.getString("rsp_data");
        Logs.d(TAG, "Response:" + responseBody);

        if (TextUtils.isEmpty(responseBody)) {
            throw new SDKError("Auth body is empty.", -261);
        }

        JSONObject jsonBody = new JSONObject(responseBody);

        String payCfgInfo = jsonBody.getString("pay_cfg_info");
        if (TextUtils.isEmpty(payCfgInfo)) {
            throw new SDKError("Auth pay type body is empty.", -262);
        }

        /**
         * pay_cfg_info: [{
         *  pay_ctg: [payCtg0,payCtg1,payCtg2,payCtg3...],
         *  pay_ctg_list: {
         *   payCtg0: {
         *       name: String（分类名称）,
         *       values: [values0,values1,values2...],
         *       pay_type_list: ["AAA","BBB","CCC"]
         *   },......n
         *  }
         * },......]
         */

        authResponse.payConfig = new PayConfig();
        // JSON errors inside the configuration are caught and printed, so parse still returns,
        // with whatever had been set before the error. If pay_ctg_list is missing, for example,
        // categoryNames is set but categories stays null. Each array entry replaces the lists set
        // by the previous one, so with several entries only the last complete one remains.
        try {
            JSONArray payCfgArray = new JSONArray(payCfgInfo);
            for (int i = 0; i < payCfgArray.length(); i++) {
                JSONObject payCfgObject = payCfgArray.getJSONObject(i);
                if (payCfgObject != null) {
                    JSONArray payCtg = payCfgObject.getJSONArray("pay_ctg");

                    List<String> payctgs = new ArrayList<String>();
                    for (int j = 0; j < payCtg.length(); j++) {
                        payctgs.add(payCtg.getString(j));
                    }
                    authResponse.payConfig.setCategoryNames(payctgs);

                    JSONObject payCtgList = payCfgObject.getJSONObject("pay_ctg_list");

                    // 设置分类
                    List<PayCategory> categories = new ArrayList<PayCategory>();
                    for(String payctg : payctgs) {
                        // Every name listed in pay_ctg must also be a key in pay_ctg_list; a
                        // missing key throws and ends the parsing at that point.
                        JSONObject ctgObj = payCtgList.getJSONObject(payctg);

                        PayCategory payCategory = new PayCategory();

                        payCategory.setName(ctgObj.getString("name"));

                        JSONArray values = ctgObj.getJSONArray("values");
                        List<Double> vals = new ArrayList<Double>();
                        for(int k = 0; k < values.length(); k++) {
                            // org.json getDouble accepts both numbers and numeric strings, so 10
                            // and "10" both become 10.0.
                            vals.add(values.getDouble(k));
                        }
                        payCategory.setValues(vals);

                        JSONArray payTypeList = ctgObj.getJSONArray("pay_type_list");
                        List<String> paytypes = new ArrayList<String>();
                        for(int k = 0; k < payTypeList.length(); k++) {
                            paytypes.add(payTypeList.getString(k));
                        }
                        payCategory.setPayTypes(paytypes);
                        categories.add(payCategory);
                    }

                    authResponse.payConfig.setCategories(categories);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Published after all signature and body checks passed, even when the configuration parse
        // stopped early.
        ShareVars.orderRecord = authResponse;
        return authResponse;
    }

    /**
     * categoryNames keeps the order of pay_ctg, and categories is built in that same order, one
     * entry per name.
     */
    public static class PayConfig {

        private List<String> categoryNames;
        private List<PayCategory> categories;

        public List<String> getCategoryNames() {
            return categoryNames;
        }

        public void setCategoryNames(List<String> categoryNames) {
            this.categoryNames = categoryNames;
        }

        public List<PayCategory> getCategories() {
            return categories;
        }

        public void setCategories(List<PayCategory> categories) {
            this.categories = categories;
        }
    }

    /**
     * One payment category: the server-supplied name, the listed amounts parsed to doubles, and
     * the pay type ids allowed for it.
     */
    public static class PayCategory {

        private String name;
        private List<Double> values;
        private List<String> payTypes;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setValues(List<Double> values) {
            this.values = values;
        }

        public List<Double> getValues() {
            return values;
        }

        public void setPayTypes(List<String> payTypes) {
            this.payTypes = payTypes;
        }

        public List<String> getPayTypes() {
            return payTypes;
        }
    }

    public String getStatus() {
        return status;
    }

    public String getSecureMode() {
        return secureMode;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getSign() {
        return sign;
    }

    public void setSecureMode(String secureMode) {
        this.secureMode = secureMode;
    }

    public PayConfig getPayConfig() {
        return payConfig;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

}
