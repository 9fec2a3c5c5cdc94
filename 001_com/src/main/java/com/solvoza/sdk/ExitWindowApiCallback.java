/*
 * Handles the exit dialog plugin's reply. It signals completion if a callback was given, then logs
 * the logoff with the time since init.
 */
package com.solvoza.sdk;

import com.pp.galbera.interfaces.PPIPluginProxyApi;

import java.util.Map;

class ExitWindowApiCallback implements PPIPluginProxyApi {

    final ExitWindowPluginLoader loader;

    ExitWindowApiCallback(ExitWindowPluginLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onPluginApiCallback(Map map) {
        if (loader.callback != null) {
            loader.callback.onBrandPubCompleted();
        }
        loader.sdk.logLogoff();
    }
}
