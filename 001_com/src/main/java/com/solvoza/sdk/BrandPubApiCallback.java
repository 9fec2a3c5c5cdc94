/*
 * Forwards the brand display plugin's reply to the loader's completion callback; the map it
 * carries is never read.
 */
package com.solvoza.sdk;

import com.pp.galbera.interfaces.PPIPluginProxyApi;

import java.util.Map;

class BrandPubApiCallback implements PPIPluginProxyApi {

    final BrandPubPluginLoader loader;

    BrandPubApiCallback(BrandPubPluginLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onPluginApiCallback(Map map) {
        loader.callback.onBrandPubCompleted();
    }
}
