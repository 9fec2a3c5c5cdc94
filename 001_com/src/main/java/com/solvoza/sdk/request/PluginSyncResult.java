/*
 * Parsed plugin sync reply holding the server timestamp, a raw list of PPPluginUpdateInfo entries
 * and the request that produced it.
 */
package com.solvoza.sdk.request;

import com.pp.httploader.data.PPHttpResultData;

import java.util.List;

public class PluginSyncResult extends PPHttpResultData {

    public long timestamp;
    public List plugins;

    final PluginSyncRequest owner;

    public PluginSyncResult(PluginSyncRequest syncRequest) {
        owner = syncRequest;
    }

}
