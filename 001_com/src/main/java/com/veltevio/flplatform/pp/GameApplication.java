package com.veltevio.flplatform.pp;

import com.pp.galbera.proxy.PPProxyApplication;
import com.solvoza.sdk.PPSingleSDK;

/**
 * The game's application: starts the single-game SDK, whose results go to the purchase flow.
 */
public class GameApplication extends PPProxyApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        PPSingleSDK.getInstance().initSingleSDK(this, GameActivity.PURCHASE_LISTENER);
    }
}
