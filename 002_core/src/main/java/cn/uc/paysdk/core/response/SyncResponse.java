package cn.uc.paysdk.core.response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The gateway's answer to a notify sync: only its status counts.
 */
public class SyncResponse {
    private String status;

    public static SyncResponse parse(String body) throws JSONException {
        SyncResponse response = new SyncResponse();
        response.status = new JSONObject(body).getString("status");
        return response;
    }

    public String getStatus() {
        return status;
    }
}
