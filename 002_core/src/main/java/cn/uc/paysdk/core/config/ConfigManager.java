/*
 * Fetches the game's pay configuration in one blocking call: it builds the gateway's auth
 * parameters from AppHolder, signs them with the app's private key, form-posts them and hands the
 * UTF-8 body to AuthResponse.parse. AppHolder's ids and keys must be set first, and as network I/O
 * it must run off the main thread.
 */
package cn.uc.paysdk.core.config;

import cn.uc.paysdk.core.gateway.AuthResponse;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.crypto.RsaUtil;
import cn.uc.paysdk.lib.http.HttpRequester;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.param.RequestParams;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Loads the game's pay configuration (channels by amount) from the gateway; AuthResponse.parse
 * checks and keeps it.
 */
public class ConfigManager {
    private static final String TAG = "ConfigManager";
    private static final String SERVICE_NAME = "cn.uc.paysdk.auth";
    private static final String API_URL = "https://paycenter.example/game/psdk/api.htm";

    public static void load() throws Exception {
        Map<String, String> reqParams = new HashMap<String, String>();
        reqParams.put("service", SERVICE_NAME);
        reqParams.put("version", "1.0");
        reqParams.put("game_id", AppHolder.gameId);
        reqParams.put("secure_mode", RequestParams.SECURE_MODE);
        reqParams.put("biz_id", IShareVarsOperater.getGAME_BIZ_ID());
        JSONObject reqData = new JSONObject();
        reqData.put("user_id", AppHolder.userId);
        reqData.put("channel_id", AppHolder.channelId);
        reqParams.put("req_data", reqData.toString());
        // The sign entry is added last because its input is built from the map as it stands here;
        // a parameter put after it would not be covered.
        reqParams.put("sign", RsaUtil.sign(RequestParams.toSignString(reqParams, null, false), AppHolder.privateKey));

        byte[] data = new HttpRequester().post(API_URL, reqParams);
        // post returns null when there is no network or the request was aborted, and those cases
        // surface here like an empty body.
        if (data == null || data.length == 0) {
            throw new Exception("Network Error");
        }
        AuthResponse.parse(new String(data, "UTF-8"));
        Logs.d(TAG, "pay config loaded");
    }
}
