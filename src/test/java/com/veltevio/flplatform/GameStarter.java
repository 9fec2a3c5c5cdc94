package com.veltevio.flplatform;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.veltevio.flplatform.core.ChuKongSDK;
import com.veltevio.flplatform.core.Config;
import com.veltevio.flplatform.pp.GameActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import stubs.GameServer;

/**
 * Starts the game as Android does, against a fresh stand-in game server, after clearing the bridge
 * singleton an earlier test left.
 */
public class GameStarter {
    public static GameServer server;

    public static GameServer newServer() throws Exception {
        server = new GameServer();
        Config.GAME_SERVER = server.url();
        return server;
    }

    public static ActivityController<GameActivity> start() throws Exception {
        return start(GameActivity.class);
    }

    public static <T extends Activity> ActivityController<T> start(Class<T> activity) throws Exception {
        if (server == null) {
            newServer();
        }
        Field instance = ChuKongSDK.class.getDeclaredField("_CKInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ShadowNativeGame.calls.clear();
        return Robolectric.buildActivity(activity).setup();
    }

    /** Runs the main looper until the game has received at least n callbacks, or 5 seconds pass. */
    public static void awaitCalls(int n) throws InterruptedException {
        for (int i = 0; i < 100 && ShadowNativeGame.calls.size() < n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
