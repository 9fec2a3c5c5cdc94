package com.pp.httploader.handler;

import com.pp.httploader.LoadInfo;
import com.pp.httploader.data.PPHttpBaseData;

import java.net.HttpURLConnection;

/**
 * One request: where it goes, what it sends, and how its answer becomes data. The LoadInfo is made
 * on first use by createLoadInfo and initLoadInfo.
 */
public abstract class PPBaseDataHandler {
    private LoadInfo loadInfo;

    public LoadInfo getLoadInfo() {
        if (loadInfo == null) {
            loadInfo = createLoadInfo();
            initLoadInfo(loadInfo);
        }
        return loadInfo;
    }

    protected LoadInfo createLoadInfo() {
        return new LoadInfo();
    }

    protected abstract void initLoadInfo(LoadInfo info);

    public abstract String getHttpRequestUrl();

    public byte[] getRequestBytes() {
        return null;
    }

    public void handlePostConnection(HttpURLConnection connection) {
    }

    public byte[] handlePostSendBytes(byte[] sendBytes) {
        return sendBytes;
    }

    public byte[] handleReceiveBytes(byte[] receiveBytes, String contentType) {
        return receiveBytes;
    }

    public abstract PPHttpBaseData setResponseBytes(byte[] rawResponse);

    protected void setLoadingArg(String key, Object value) {
        getLoadInfo().addRequestArg(key, value);
    }
}
