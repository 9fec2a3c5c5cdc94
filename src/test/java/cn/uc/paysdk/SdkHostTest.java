/*
 * Robolectric tests of the SDK's host side with no core loaded. SDKActivity reports its lifecycle
 * to a listener as integer codes, and it closes itself without a core or when recreated. SDKCore's
 * init and pay check their arguments and report each problem as an error code, or throw when there
 * is no listener.
 */
package cn.uc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.face.listener.CallbackListener;

import cn.uc.paysdk.dex.DexLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SdkHostTest {

    /**
     * Gives the host its application context and clears DexLoader's static instance by reflection,
     * so a core loaded by another test does not carry over.
     */
    @Before
    public void noCoreLoaded() {
        SharedVars.context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(DexLoader.class, "instance", null);
    }

    /**
     * Collects the code of every error reported; any success report fails the test at once.
     */
    static class Errors implements SDKCallbackListener {
        final List<Integer> codes = new ArrayList<Integer>();

        @Override
        public void onSuccessful(int code, Response response) {
            fail("no success expected");
        }

        @Override
        public void onErrorResponse(SDKError error) {
            codes.add(error.getCode());
        }
    }

    @Test
    public void sdkActivityForwardsItsLifecycleAsCodes() {
        Intent intent = new Intent().putExtra("data", new Bundle());
        ActivityController<SDKActivity> controller = Robolectric.buildActivity(SDKActivity.class, intent).create();
        final List<Integer> codes = new ArrayList<Integer>();
        // The listener is set only after create, so create itself adds nothing to the recorded
        // codes.
        controller.get().setListener(new CallbackListener<Boolean, Bundle>() {
            @Override
            public Boolean callback(int type, Bundle data) {
                codes.add(type);
                return false;
            }
        });
        controller.start().resume().newIntent(new Intent());
        SDKActivity activity = controller.get();
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        activity.onLowMemory();
        activity.onBackPressed();
        controller.pause().saveInstanceState(new Bundle()).stop();
        activity.finish();
        controller.destroy();
        // Each later call adds codes in a fixed order, and this list pins that order exactly, so
        // moving, adding or dropping a forwarded callback breaks the test.
        assertEquals(Arrays.asList(1, 9, 3, 11, 7, 14, 10, 4, 8, 6, 2), codes);
    }

    @Test
    public void sdkActivityEndsWithoutItsCoreOrWhenRecreated() {
        Intent intent = new Intent().putExtra("data", new Bundle());
        // A fresh create with no loaded core must finish at once, and so must a create given a
        // saved Bundle, as on recreation.
        assertTrue("no core loaded", Robolectric.buildActivity(SDKActivity.class, intent).create().get().isFinishing());
        assertTrue(Robolectric.buildActivity(SDKActivity.class, intent).create(new Bundle()).get().isFinishing());
    }

    @Test
    public void sdkCoreChecksItsArguments() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        Errors init = new Errors();
        // Without a listener there is nowhere to report, so init throws instead.
        try {
            SDKCore.initSDK(activity, new Intent(), null);
            fail();
        } catch (SDKError expected) {
        }
        SDKCore.initSDK(null, new Intent(), init);
        SDKCore.initSDK(activity, null, init);
        SDKCore.initSDK(activity, new Intent().putExtra("channel_id", "").putExtra("game_id", "1")
                .putExtra("user_id", "u").putExtra("game_sdk_ver", "1.0"), init);
        // The null activity gives 0, and both the null intent and the empty channel_id give 4096.
        assertEquals(Arrays.asList(0, 4096, 4096), init.codes);

        Errors pay = new Errors();
        try {
            SDKCore.pay(activity, new Intent(), null);
            fail();
        } catch (SDKError expected) {
            // pay likewise throws, with 4100, when it has no listener.
            assertEquals(4100, expected.getCode());
        }
        SDKCore.pay(null, new Intent(), pay);
        SDKCore.pay(activity, null, pay);
        SDKCore.pay(activity, new Intent(), pay);
        SDKCore.pay(activity, new Intent().putExtra("product_name", "p").putExtra("order_amount", "1"), pay);
        SDKCore.pay(activity, new Intent().putExtra("product_name", "p").putExtra("order_amount", "1")
                .putExtra("app_name", "a"), pay);
        // Null activity, null intent, empty intent, then name and amount, then name, amount and
        // app name give these codes in turn.
        assertEquals(Arrays.asList(4101, 4102, 4103, 4096, 4097), pay.codes);
    }
}
