/*
 * Base for the SDK's JSON API requests. getRequestBytes builds an envelope of a random id, client
 * info and the request arguments as data. Unless form encoding is chosen, the envelope also
 * carries an MD5 sign over the sorted arguments, and the whole is UTF-8 encoded. Subclasses supply
 * the URL, the arguments through initLoadInfo, extra client fields through appendExtraFields and
 * business parsing through parseData. setResponseBytes decodes the reply, checks state.code and
 * returns parse failures and error codes as PPHttpErrorData instead of throwing. apiServer is one
 * global setting that redirects every URL passed through apiUrl.
 */
package com.solvoza.sdk.request;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.app.channel.ChannelConfig;
import com.app.channel.DeviceInfo;
import com.pp.httploader.JsonConvertible;
import com.pp.httploader.PPHttpLoader;
import com.pp.httploader.util.DataUtil;
import com.pp.httploader.data.PPHttpBaseData;
import com.pp.httploader.data.PPHttpErrorData;
import com.pp.httploader.data.PPHttpResultData;
import com.pp.httploader.handler.PPBaseDataHandler;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequestHandler extends PPBaseDataHandler {
    /**
     * Sorts whole key=value strings, so the value only decides order when keys tie; '=' sorts
     * before letters, so a=1 comes before ab=1.
     */
    private final static Comparator KEY_ORDER = new KeyOrderComparator();
    private final static String APP_CALLER = "ppgame.sdk";
    private final static String SIGN_SALT = "YOUR_SIGN_SALT";
    private final static String BINARY_CONTENT_TYPE = "application/octet-stream";

    /**
     * The single-game SDK's API server as "http://host:port"; null keeps the addresses written in
     * the requests.
     */
    public static String apiServer = null;

    /**
     * @return the URL on the API server set, or the URL as it is
     */
    protected static String apiUrl(String url) {
        // Keeps the part from the first '/' after the scheme's // onward and prefixes apiServer to
        // it, so a path of /api/logmd.upload becomes apiServer plus /api/logmd.upload. The URL
        // must have a path after the host; otherwise indexOf yields -1 and substring throws.
        return apiServer == null ? url : apiServer + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

    /**
     * 子类实现此方法，解析返回的业务数据
     */
    public abstract PPHttpBaseData parseData(JSONObject content) throws JSONException;

    /**
     * 是否使用表单提交
     */
    public boolean usesFormEncoding() {
        return false;
    }


    public void appendExtraFields(JSONObject data) {

    }

    @Override
    public final byte[] getRequestBytes() {
        byte[] sendBytes = null;
        try {
            Context context = PPHttpLoader.getContext();
            String bytesString = buildRequestJson(context).toString();
            if (PPHttpLoader.debug) {
                Log.v("PPHttpConfig", "getRequestBytes content:" + bytesString);
            }
            sendBytes = bytesString.getBytes("utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sendBytes;
    }

    /**
     * 组装ppay提交参数
     */
    private JSONObject buildRequestJson(Context context) throws JSONException {
        JSONObject reqJson = new JSONObject();
        // Only the most significant 64 bits of a random UUID are used, giving a random long per
        // request body.
        reqJson.put("id", UUID.randomUUID().getMostSignificantBits());
        reqJson.put("client", buildClientInfo(context));
        reqJson.put("data", buildRequestData());
        if (usesFormEncoding()) {
            // Form-encoded requests carry an empty sign and no encrypt field; JSON requests are
            // signed from the raw request arguments, not from the converted data object built
            // above.
            reqJson.put("sign", "");
        } else {
            reqJson.put("sign", generateSign());
            reqJson.put("encrypt", "md5");
        }
        return reqJson;
    }

    @Override
    public final void handlePostConnection(HttpURLConnection connection) {
        connection.setRequestProperty("Content-Type", usesFormEncoding() ? "application/x-www-form-urlencoded" : "application/json; charset=utf-8");
    }

    @Override
    public final byte[] handlePostSendBytes(byte[] sendBytes) {
        if (usesFormEncoding()) {
            return sendBytes;
        }

        return sendBytes;
    }

    @Override
    public byte[] handleReceiveBytes(byte[] receBytes, String contentType) {
        if (!BINARY_CONTENT_TYPE.equals(contentType)) {
            return receBytes;
        }

        return receBytes;
    }

    @Override
    public final PPHttpBaseData setResponseBytes(byte[] rawResponse) {
        PPHttpBaseData data;
        try {
            data = parseResponse(rawResponse);
            // A PPHttpResultData whose isEmpty reports true is replaced by an error with a fixed
            // code, so empty successes reach callers as failures.
            if (data instanceof PPHttpResultData && ((PPHttpResultData) data).isEmpty()) {
                data = new PPHttpErrorData(-1610612735);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Bad UTF-8, invalid JSON, a missing state or data key, a wrong cast or a throw from
            // parseData all end here as an error with another fixed code.
            data = new PPHttpErrorData(-1610612729);
        }
        return data;
    }

    private PPHttpBaseData parseResponse(byte[] rawResponse) throws UnsupportedEncodingException, JSONException {
        String strContent = new String(rawResponse, "UTF-8");
        JSONObject resContent = new JSONObject(strContent);


        if (PPHttpLoader.debug) {
            Log.v("PPHttpConfig", "setResponseBytes content:" + resContent.toString());
        }
        // state must be a JSON object and code an Integer, or the cast throws and setResponseBytes
        // reports the parse error code; tips is optional and may be null.
        JSONObject resState = (JSONObject) resContent.get("state");
        int resCode = (Integer) resState.get("code");
        String resTips = (String) resState.opt("tips");
        PPHttpBaseData data;
        // Only code 2000000 counts as success; any other code becomes error data carrying that
        // code and the server tips.
        if (resCode != 2000000) {
            //有异常
            if (PPHttpLoader.debug) {
                Log.w("PPHttpConfig", "setResponseBytes resCode=" + resCode);
            }
            data = new PPHttpErrorData(resCode, resTips);
        } else {
            data = parseData(((JSONObject) resContent.get("data")));
            // A null from parseData becomes a plain result object, and a result with nonzero
            // status becomes an error with that status and the tips.
            if (null == data) {
                data = new PPHttpResultData();
            } else if (0 != data.status) {
                data = new PPHttpErrorData(data.status, resTips);
            }
        }
        return data;
    }


    /**
     * 组装请求公共参数
     */
    private JSONObject buildClientInfo(Context context) throws JSONException {
        JSONObject extra = new JSONObject();
        extra.put("osVersion", Build.VERSION.SDK_INT);
        extra.put("ch", ChannelConfig.getChannelId(context));
        extra.put("productId", 2007);
        // The subclass hook runs after the common fields, so it can add or overwrite keys inside
        // ex, as PluginSyncRequest does with appId.
        appendExtraFields(extra);

        JSONObject info = new JSONObject();
        info.put("caller", APP_CALLER);
        info.put("versionCode", 1);
        info.put("VName", "1.0");
        info.put("uuid", (DeviceInfo.getUid(context)));
        info.put("ex", extra);
        return info;
    }

    /**
     * 组装请求业务参数
     */
    private Object buildRequestData() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        Map<String, Object> map = getLoadInfo().getRequestArgs();
        Object obj;

        for (Map.Entry<String, Object> e : map.entrySet()) {
            obj = e.getValue();
            // For a list holding any JsonConvertible elements, only those elements are sent, each
            // as its toJson result, and the other elements are dropped; a list with none is sent
            // as a plain JSONArray.
            if (obj instanceof List) {
                List objList = null;
                List srcList = (List) obj;
                for (Object o : srcList) {
                    if (o instanceof JsonConvertible) {
                        if (objList == null) {
                            objList = new ArrayList(srcList.size());
                        }
                        objList.add(((JsonConvertible) o).toJson());
                    }
                }


                if (objList == null || objList.isEmpty()) {
                    JSONArray jsonArray = new JSONArray((List) obj);
                    jsonObject.put(e.getKey(), jsonArray);
                } else {
                    JSONArray jsonArray = new JSONArray(objList);
                    jsonObject.put(e.getKey(), jsonArray);
                }

            } else if (obj instanceof Map) {
                // Maps become nested objects; other values are put as they are, and JSONObject.put
                // removes the key when the value is null.
                JSONObject inner = new JSONObject((Map) obj);
                jsonObject.put(e.getKey(), inner);
            } else {
                jsonObject.put(e.getKey(), obj);
            }
        }
        return jsonObject;
    }


    /**
     * 生成签名
     */
    private String generateSign() {
        // Each argument becomes key=value. List values are joined with commas and no trailing
        // comma, so [1, 2] under key a gives a=1,2, and other values use String.valueOf, so null
        // gives key=null.
        Iterator<Map.Entry<String, Object>> iter = getLoadInfo().getRequestArgs().entrySet().iterator();
        int len = getLoadInfo().getRequestArgs().size();

        Object value = null;
        String[] params = new String[len];
        int j = 0;

        Map.Entry<String, Object> e;
        while (iter.hasNext()) {
            e = iter.next();
            value = e.getValue();
            if (value instanceof List) {
                StringBuilder sb = new StringBuilder();
                for (Object obj : (List<?>) value) {
                    sb.append(obj.toString() + ",");
                }
                if (sb.length() > 0) {
                    sb.setLength(sb.length() - 1);
                }
                value = sb.toString();
            }

            params[j++] = e.getKey() + "=" + String.valueOf(value);
        }

        // The pieces are sorted, then concatenated without separators between caller prefix, pairs
        // and salt; for args b=2 and a=[1,2] the source is ppgame.sdka=1,2b=2 followed by the
        // salt.
        Arrays.sort(params, KEY_ORDER);
        StringBuilder sb = new StringBuilder(params.length * 20);
        sb.append(APP_CALLER);
        for (int i = 0; i < len; i++) {
            sb.append(params[i]);
        }

        sb.append(SIGN_SALT);
        String sDigest = sb.toString();
        if (PPHttpLoader.debug) {
            // 日志中不输出签名盐
            Log.v("PPHttpConfig", "generateMD5Key source:" + sDigest.substring(0, sDigest.length() - SIGN_SALT.length()));
        }
        String resultMd5 = DataUtil.md5(sDigest);
        if (PPHttpLoader.debug) {
            Log.v("PPHttpConfig", "generateMD5Key result md5 key:" + resultMd5);
        }

        return resultMd5;
    }
}
