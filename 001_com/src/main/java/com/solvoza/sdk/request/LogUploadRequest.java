/*
 * Log upload request to the logmd.upload path whose only argument is autoComplete=1. It is sent as
 * signed JSON, and the reply's data is ignored.
 */
package com.solvoza.sdk.request;

import com.pp.httploader.LoadInfo;
import com.pp.httploader.data.PPHttpBaseData;

import org.json.JSONObject;

public class LogUploadRequest extends BaseRequestHandler {

    @Override
    public String getHttpRequestUrl() {
        return apiUrl("http://api.gamesdk.example/api/logmd.upload");
    }

    @Override
    public boolean usesFormEncoding() {
        return false;
    }

    @Override
    protected void initLoadInfo(LoadInfo loadInfo) {
        loadInfo.addRequestArg("autoComplete", 1);
    }

    @Override
    public PPHttpBaseData parseData(JSONObject content) {
        // Null makes BaseRequestHandler treat a success as a plain result.
        return null;
    }
}
