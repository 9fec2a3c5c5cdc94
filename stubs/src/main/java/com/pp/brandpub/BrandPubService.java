/*
 * Stand-in for the brand publicity plugin's service: notes each start and stop, and binds a binder
 * named after it.
 */
package com.pp.brandpub;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.pp.galbera.proxy.PPPluginService;

public class BrandPubService extends PPPluginService {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        BrandPubApplication.EVENTS.add("service started");
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        BrandPubApplication.EVENTS.add("service stopped");
    }

    @Override
    public IBinder onBind(Intent intent) {
        Binder binder = new Binder();
        binder.attachInterface(null, "com.pp.brandpub.BrandPubService");
        return binder;
    }
}
