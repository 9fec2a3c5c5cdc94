/*
 * Stand-in for the brand publicity plugin's intent service: notes each intent's action.
 */
package com.pp.brandpub;

import android.content.Intent;

import com.pp.galbera.proxy.PPPluginIntentService;

public class BrandPubIntentService extends PPPluginIntentService {
    @Override
    protected void onHandleIntent(Intent intent) {
        BrandPubApplication.EVENTS.add("intent " + intent.getAction());
    }
}
