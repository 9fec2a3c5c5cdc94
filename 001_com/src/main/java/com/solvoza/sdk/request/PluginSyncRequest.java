/*
 * Asks the sync server for the plugin list. appendExtraFields adds the bound app id to the client
 * ex block, and parseData turns the reply's data into a PluginSyncResult. The result holds the
 * server timestamp and one PPPluginUpdateInfo per entry.
 */
package com.solvoza.sdk.request;

import com.pp.httploader.LoadInfo;
import com.pp.httploader.data.PPHttpBaseData;
import com.pp.galbera.info.PPPluginUpdateInfo;
import com.solvoza.sdk.PPSingleSDK;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PluginSyncRequest extends BaseRequestHandler {

    @Override
    protected void initLoadInfo(LoadInfo loadInfo) {

    }

    @Override
    public String getHttpRequestUrl() {
        return apiUrl("https://sync-api.example/api/client.plugin.sync");
    }

    @Override
    public void appendExtraFields(JSONObject data) {
        super.appendExtraFields(data);
        // A put failure is only printed, leaving ex without appId.
        try {
            data.put("appId", PPSingleSDK.getInstance().getBindAppId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public PPHttpBaseData parseData(JSONObject content) throws JSONException {
        PluginSyncResult result = new PluginSyncResult(this);
        // ts is required: getLong throws when it is missing or not numeric, and setResponseBytes
        // turns that into an error result.
        long timestamp = content.getLong("ts");
        result.timestamp = timestamp;
        // content is optional; without it the list stays empty rather than null.
        JSONArray array = content.optJSONArray("content");
        result.plugins = new ArrayList<>();
        if(null != array){
            for(int i = 0; i < array.length(); ++i){
                // Each entry must be a JSON object; a non-object entry yields null, and the calls
                // below throw, failing the whole response.
                JSONObject object = array.optJSONObject(i);
                PPPluginUpdateInfo info = new PPPluginUpdateInfo();
                // Absent fields take defaults: id -1, size -1, versionCode 0, empty strings,
                // deleted false and autoDownload true.
                info.pluginId = object.optInt("id", -1);
                info.packageName = object.optString("packageName", "");
                info.pluginUrl = object.optString("downloadUrl", "");
                info.checkSize = object.optLong("size", -1L);
                info.checkMD5 = object.optString("md5", "");
                info.versionCode = object.optInt("versionCode", 0);
                info.versionName = object.optString("versionName", "");
                info.isDeleted = object.optBoolean("deleted", false);
                // 仅wifi下载检查
                info.wifiOnly = object.optBoolean("wifiOnly", false);
                //是否静默下载
                info.autoDownload = object.optBoolean("autoDownload", true);
                result.plugins.add(info);
            }
        }

        return result;
    }


}
