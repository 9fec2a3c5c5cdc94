/*
 * Host-side SDK proxy for the plugin framework. It reports one built-in plugin and fetches the
 * plugin list by sending a synchronous request whose callback writes pluginListInfo. It supplies
 * no loading activity.
 */
package calvedex;

import android.view.ViewGroup;

import com.pp.httploader.PPHttpLoader;
import com.pp.galbera.info.PPPluginInternalInfo;
import com.pp.galbera.info.PPPluginListInfo;
import com.pp.galbera.interfaces.PPILoadActivity;
import com.pp.galbera.interfaces.PPISdkProxy;
import com.solvoza.sdk.request.PluginSyncRequest;

import java.util.List;

public class SdkProxy extends PPISdkProxy {

    /**
     * Shared with PluginListCallback, which sets it to the parsed list, or to null on error.
     */
    PPPluginListInfo pluginListInfo;
    
    @Override
    public void getPluginInternalInfoList(List pluginlist) {
        // Appends one fixed entry to the caller's list without clearing the list first.
        pluginlist.add(new PPPluginInternalInfo("com.pp.brandpub", "3a5f42607141e34113708ea260f76d43", 78640L));
    }

    /**
     * 同步获取云控信息
     */
    @Override
    public PPPluginListInfo getPluginListInfo(long timestamp) {
        PPHttpLoader.getInstance().sendHttpRequestSync(new PluginSyncRequest(), new PluginListCallback(this));
        // Returns the value the callback last wrote, which is null after an error.
        return pluginListInfo;
    }

    @Override
    public PPILoadActivity showLoadingActivity(ViewGroup parent, String targetPackage, String targetClass) {
        return null;
    }
    
}
