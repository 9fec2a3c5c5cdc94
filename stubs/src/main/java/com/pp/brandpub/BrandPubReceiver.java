/*
 * Stand-in for the brand publicity plugin's receiver: notes each broadcast's action.
 */
package com.pp.brandpub;

import android.content.Context;
import android.content.Intent;

import com.pp.galbera.proxy.PPPluginReceiver;

public class BrandPubReceiver extends PPPluginReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        BrandPubApplication.EVENTS.add("broadcast " + intent.getAction());
    }
}
