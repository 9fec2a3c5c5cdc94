/*
 * Handles the result of loading the brand display plugin. A load failure is logged and ends the
 * display at once. A successful load asks the plugin to show its dialog.
 */
package com.solvoza.sdk;

import android.app.Activity;

import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.interfaces.PPIPluginIntent;
import com.pp.galbera.interfaces.PPIPluginLoader;

import java.util.HashMap;
import java.util.Map;

class BrandPubPluginLoader implements PPIPluginLoader {

    final PPSingleSDK sdk;
    final PPBrandPubCallback callback;
    final Activity activity;

    BrandPubPluginLoader(PPSingleSDK sdk, PPBrandPubCallback callback, Activity activity) {
        this.sdk = sdk;
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onPluginLoadFailed(int errcode) {
        sdk.logPluginLoadFailed(SdkConstants.BRAND_PUB_PLUGIN, errcode);
        if (callback != null) {
            callback.onBrandPubCompleted();
        }
    }

    @Override
    public void onPluginLoadSuccessed(PPIPluginIntent intent, PPPluginLoadInfo loaded) {
        // With no completion callback, the plugin is never asked to show anything, so a null
        // callback skips the display entirely.
        if (callback != null) {
            Map<String, Object> args = new HashMap<String, Object>();
            args.put("method", "showBrandPubDialog");
            args.put("activity", activity);
            args.put("time", 2000);
            // The plugin's reply comes back through BrandPubApiCallback, which calls this loader's
            // callback; that callback is known to be non-null here.
            loaded.getModelProxyImpl(args, new BrandPubApiCallback(this));
        }
    }
}
