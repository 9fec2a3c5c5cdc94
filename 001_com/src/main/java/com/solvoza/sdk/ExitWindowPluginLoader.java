/*
 * Loads the exit dialog through the same plugin name as the brand display. A load failure
 * completes the callback and logs the error code. A successful load asks the plugin to show its
 * exit dialog.
 */
package com.solvoza.sdk;

import android.app.Activity;

import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.interfaces.PPIPluginIntent;
import com.pp.galbera.interfaces.PPIPluginLoader;

import java.util.HashMap;
import java.util.Map;

class ExitWindowPluginLoader implements PPIPluginLoader {

    final PPSingleSDK sdk;
    final Activity activity;
    final PPBrandPubCallback callback;

    ExitWindowPluginLoader(PPSingleSDK sdk, Activity activity, PPBrandPubCallback callback) {
        this.sdk = sdk;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public void onPluginLoadFailed(int errcode) {
        if (callback != null) {
            callback.onBrandPubCompleted();
        }
        // Logged under the brand display plugin name, because both windows load that one plugin.
        sdk.logPluginLoadFailed(SdkConstants.BRAND_PUB_PLUGIN, errcode);
    }

    @Override
    public void onPluginLoadSuccessed(PPIPluginIntent intent, PPPluginLoadInfo loaded) {
        // Unlike the brand display loader, this shows the dialog even with a null callback, since
        // the logoff log does not need one.
        Map<String, Object> args = new HashMap<String, Object>();
        args.put("method", "showBrandExitDialog");
        args.put("activity", activity);
        loaded.getModelProxyImpl(args, new ExitWindowApiCallback(this));
    }
}
