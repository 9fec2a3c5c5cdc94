/*
 * Checks what starting the game activity gives native code: each lifecycle step as a
 * luaEventDispatch callback in order, and the agent configuration JSON that is built from the
 * Config constants.
 */
package com.veltevio.flplatform;

import static org.junit.Assert.assertEquals;

import com.veltevio.flplatform.core.Config;
import com.veltevio.flplatform.pp.GameActivity;
import com.veltevio.flplatform.util.JNIDelegateProxy;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(instrumentedPackages = "com.veltevio.flplatform.util", shadows = ShadowNativeGame.class)
public class GameStartTest {

    @Test
    public void lifecycleReachesTheGameInOrder() throws Exception {
        // These three are the only callbacks, because GameStarter clears the list just before
        // setup.
        ActivityController<GameActivity> game = GameStarter.start();
        assertEquals(Arrays.asList("luaEventDispatch(onActivityCreate_FLPlatform)",
                "luaEventDispatch(onActivityStart_FLPlatform)",
                "luaEventDispatch(onActivityResume_FLPlatform)"), ShadowNativeGame.calls);
        ShadowNativeGame.calls.clear();
        // Pause, stop and destroy each send exactly one event, in lifecycle order.
        game.pause().stop().destroy();
        assertEquals(Arrays.asList("luaEventDispatch(onActivityPause_FLPlatform)",
                "luaEventDispatch(onActivityStop_FLPlatform)",
                "luaEventDispatch(onActivityDestory_FLPlatform)"), ShadowNativeGame.calls);
    }

    @Test
    public void agentConfigIsBuiltFromConfig() throws Exception {
        GameStarter.start();
        JSONObject agent = new JSONObject(JNIDelegateProxy.JNIProxy_getAgentConfig());
        // Seventeen keys are expected; adding an entry to the agent JSON or dropping one from it
        // changes this count.
        assertEquals(17, agent.length());
        assertEquals(Config.AGENT_CODE, agent.getString("agentCode"));
        assertEquals(Config.FLAG_GIFT, agent.getString("FLAG_GIFT"));
        assertEquals(Config.isView, agent.getString("isView"));
    }
}
