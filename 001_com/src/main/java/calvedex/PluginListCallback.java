/*
 * Receives the result of the plugin list request that SdkProxy sends and stores it in that
 * SdkProxy's pluginListInfo field, which getPluginListInfo then returns.
 */
package calvedex;

import com.pp.httploader.LoadCallback;
import com.pp.httploader.data.PPHttpErrorData;
import com.pp.httploader.data.PPHttpResultData;
import com.pp.httploader.handler.PPBaseDataHandler;
import com.pp.galbera.info.PPPluginListInfo;
import com.solvoza.sdk.request.PluginSyncResult;

class PluginListCallback implements LoadCallback {

    final SdkProxy owner;
    
    PluginListCallback(SdkProxy owner) {
        this.owner = owner;
    }

    @Override
    public boolean onHttpError(PPBaseDataHandler handler, PPHttpErrorData error) {
        // Clearing the field on failure stops a list from an earlier call from being returned as
        // current.
        owner.pluginListInfo = null;
        return false;
    }

    @Override
    public boolean onHttpResult(PPBaseDataHandler handler, PPHttpResultData data) {
        // The cast assumes the loader delivers a PluginSyncResult here; any other type throws
        // ClassCastException.
        PluginSyncResult result = (PluginSyncResult) data;
        owner.pluginListInfo = PPPluginListInfo.createListInfo(result.timestamp, result.plugins);
        return false;
    }

}
