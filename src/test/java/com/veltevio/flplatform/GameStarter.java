package com.veltevio.flplatform;

import com.veltevio.flplatform.core.ChuKongSDK;
import com.veltevio.flplatform.pp.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Starts the game as Android does, after clearing the bridge singleton an earlier test left.
 */
public class GameStarter {
    public static ActivityController<GameActivity> start() throws Exception {
        Field instance = ChuKongSDK.class.getDeclaredField("_CKInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowNativeGame.calls.clear();
        return Robolectric.buildActivity(GameActivity.class).setup();
    }
}
