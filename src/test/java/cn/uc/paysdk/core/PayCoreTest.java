/*
 * Robolectric tests of the pay core, end to end, with a stub gateway and the Chinese UI texts.
 * Init releases and loads the core, then stops at the key gate. A broken released entry file is
 * replaced, and config is fetched with its signature checked. Pay goes straight to Alipay with one
 * channel or opens the channel screen with several. The SMS channel sends, falls back to a manual
 * page or fails, and exit clears init. payReady sets up all a pay needs, and the view helpers
 * search the screen's view tree.
 */
package cn.uc.paysdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.uc.paysdk.SDKActivity;
import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.SdkListener;
import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.core.config.ConfigManager;
import cn.uc.paysdk.core.pay.OrderInfo;
import cn.uc.paysdk.core.pay.SdkWebViewCtrl;
import cn.uc.paysdk.core.protocol.response.auth.PayConfiguration;
import cn.uc.paysdk.core.ui.PayContext;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.service.SDKService;

import com.alipay.sdk.app.PayTask;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.Locale;

import stubs.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayCoreTest {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Application app;
    private Activity game;

    /**
     * Records a result and the thread that delivered it, so a test can check the callback ran on
     * the main thread.
     */
    static class Listener implements SDKCallbackListener {
        volatile SDKError error;
        volatile Response response;
        volatile Thread thread;

        @Override
        public void onSuccessful(int code, Response r) {
            thread = Thread.currentThread();
            response = r;
        }

        @Override
        public void onErrorResponse(SDKError e) {
            thread = Thread.currentThread();
            error = e;
        }

        /**
         * Idles the main looper and sleeps 25 ms, up to 200 times (about five seconds of real
         * time), so results posted to the main thread get delivered; it returns early on a result
         * and never fails by itself.
         */
        void await() throws InterruptedException {
            for (int i = 0; i < 200 && error == null && response == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        game = Robolectric.setupActivity(Activity.class);
        // Sets the Chinese locale before loading the language strings, so the screen texts the
        // tests search for are the Chinese ones.
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        ResourceLoader.getInstance(app).loadLanguage();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        AppHolder.initialized = false;
        PayTask.nextStatus = "6001";
    }

    /**
     * The init extras; game_id matches the id that the stub gateway is opened with in every test.
     */
    private static Intent initIntent() {
        return new Intent().putExtra("channel_id", "ch1").putExtra("game_id", "999999").putExtra("user_id", "u1")
                .putExtra("game_sdk_ver", "1.0").putExtra("biz_id", "PP");
    }

    /**
     * A valid pay request; cp_order_id CP1 reappears as order_id in the order the server records.
     */
    private static Intent payIntent() {
        return new Intent().putExtra("product_name", "3万金币").putExtra("order_amount", "10")
                .putExtra("app_name", "游戏").putExtra("cp_order_id", "CP1");
    }

    @Test
    public void initLoadsTheCoreAndStopsAtTheKeyGate() throws Exception {
        PayGate.open("999999");
        Listener listener = new Listener();
        SDKCore.initSDK(game, initIntent(), listener);
        listener.await();
        // Init must stop at the key gate: the listener gets the key-load failure message on the
        // main looper's thread. Even so, the core jar is already released to the cache and its
        // dispatcher registered, while AppHolder stays uninitialized.
        assertEquals("加载密钥失败!", listener.error.getMessage());
        assertEquals(Looper.getMainLooper().getThread(), listener.thread);
        assertTrue(new File(app.getCacheDir(), "UCPaySDK/jars/core.jar").exists());
        assertNotNull("the core registered its commands", DexLoader.getInstance().getDispatcherByCoreName("core"));
        assertFalse(AppHolder.initialized);
    }

    @Test
    public void brokenReleasedEntryXmlIsResetAndCopiedAgain() throws Exception {
        PayGate.open("999999");
        File entry = new File(app.getCacheDir(), "UCPaySDK/jars/entry.xml");
        entry.getParentFile().mkdirs();
        // Writes a truncated entry.xml; creating dispatchers must still find the core, and the
        // file must end up rewritten with content that names CoreDispatcher.
        java.nio.file.Files.write(entry.toPath(), "<entry version=\"2.0.0\"><core".getBytes());
        assertNotNull(DexLoader.getInstance().createDispatchers());
        assertNotNull(DexLoader.getInstance().getDispatcherByCoreName("core"));
        assertTrue(new String(java.nio.file.Files.readAllBytes(entry.toPath())).contains("CoreDispatcher"));
    }

    @Test
    public void configLoadsFromTheGatewayAndIsChecked() throws Exception {
        PayServer server = PayGate.open("999999");
        server.payConfig = PayGate.config("207", "305");
        ConfigManager.load();
        // Two channel codes give two pay types in the first category, and the first request is the
        // auth service carrying biz_id PP.
        assertEquals(2, PayConfiguration.getInstance().getPayCategories().get(0).getPayTypes().size());
        assertEquals("cn.uc.paysdk.auth", server.requests.get(0).get("service"));
        assertEquals("PP", server.requests.get(0).get("biz_id"));
        PayGate.open("999999").payConfig = PayGate.config("207");
        String wrongKey = AppHolder.publicKey;
        PayServer other = PayGate.open("999999");
        // The key kept from the previous gateway is put back after another is opened, so the new
        // gateway's answer is checked against a key it was not signed with; load must throw -259.
        AppHolder.publicKey = wrongKey;
        other.payConfig = PayGate.config("207");
        try {
            ConfigManager.load();
            fail("an answer signed with another key is refused");
        } catch (SDKError expected) {
            assertEquals(-259, expected.getCode());
        }
    }

    /**
     * Readies a pay. It opens the gateway with the given channel codes, loads config and creates
     * dispatchers. It makes the SIM ready, which supportsOperatorPay requires, and initializes
     * AppHolder and the SDK listener. Finally it marks init done and clears pending queries.
     */
    private PayServer payReady(String... codes) throws Exception {
        PayServer server = PayGate.open("999999");
        server.payConfig = PayGate.config(codes);
        ConfigManager.load();
        assertNotNull(DexLoader.getInstance().createDispatchers());
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(tm).setSimOperator("46000");
        AppHolder.init(game);
        SdkListener.getSdkListener().init(game);
        AppHolder.initialized = true;
        cn.uc.paysdk.core.notify.ShareVars.pendingQueries.clear();
        return server;
    }

    @Test
    public void payWithOneAlipayChannelPaysAtOnceAndUnpaidFails() throws Exception {
        PayServer server = payReady("207");
        Listener listener = new Listener();
        SDKCore.pay(game, payIntent(), listener);
        listener.await();
        // With a single channel no screen opens: the order reaches the gateway as T1, and the
        // gateway's pay info is handed to the Alipay stub unchanged. The stub's reset status does
        // not count as paid, so the game gets 4104.
        assertEquals(4104, listener.error.getCode());
        assertEquals("3万金币", server.orders.get("T1").getString("prd_name"));
        assertEquals("CP1", server.orders.get("T1").getString("order_id"));
        assertEquals(server.payInfo.toString(), PayTask.lastOrderInfo);
    }

    @Test
    public void payRefusedBeforeInitAndSeveralChannelsOpenTheScreen() throws Exception {
        payReady("207", "305");
        AppHolder.initialized = false;
        Listener refused = new Listener();
        SDKCore.pay(game, payIntent(), refused);
        // The refusal is checked without waiting, so pay before init reports 4095 synchronously.
        assertEquals(4095, refused.error.getCode());
        AppHolder.initialized = true;
        SDKCore.pay(game, payIntent(), new Listener());
        // With two channels, pay starts SDKActivity marked as coming from the core, and the
        // current order keeps the channels in config order.
        Intent screen = shadowOf(app).getNextStartedActivity();
        assertEquals(SDKActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("core", screen.getBundleExtra("data").getString("from"));
        assertEquals("207,305", PayContext.getCurrentOrder().getPayChannels());
    }

    private SDKActivity openScreen(String channels) throws Exception {
        return openScreen(channels, 0);
    }

    /**
     * Opens SDKActivity over a prepared current order, which the screen reads from PayContext; in
     * the tests here, work type 0 shows the channel list and 1 opens with no page.
     */
    private SDKActivity openScreen(String channels, int workType) throws Exception {
        OrderInfo order = new OrderInfo();
        order.setAppName("游戏");
        order.setCpOrderId("CP1");
        order.setOrderAmount("10");
        order.setProductName("3万金币");
        order.setPayChannels(channels);
        PayContext.setCurrentOrder(order);
        Bundle data = new Bundle();
        data.putString("from", "core");
        data.putInt("activity_work_type", workType);
        // setup drives create, start and resume and makes the activity visible, so its views exist
        // for the searches.
        return Robolectric.buildActivity(SDKActivity.class, new Intent().putExtra("data", data)).setup().get();
    }

    /**
     * Depth-first search for a TextView whose text equals the given text exactly; null when none
     * matches.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Returns the first ListView met depth-first, or null.
     */
    private static ListView list(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = list(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Polls for about five seconds for a text to appear; it never fails, so callers assert after
     * it.
     */
    private static void waitFor(View root, String text) throws InterruptedException {
        for (int i = 0; i < 200 && find(root, text) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    /** Opens the channel screen, picks SMS and confirms: returns the screen's views. */
    private View confirmSms() throws Exception {
        SDKActivity screen = openScreen("305,207");
        View root = screen.getWindow().getDecorView();
        ListView channels = list(root);
        // Rows are populated so that row 0, the first listed channel (305 here), exists and can be
        // clicked.
        shadowOf(channels).populateItems();
        assertNotNull(find(root, "支付宝"));
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        find(root, "确认支付").performClick();
        return root;
    }

    @Test
    public void channelScreenSmsSentOrOrderRefused() throws Exception {
        PayServer server = payReady("305", "207");
        View root = confirmSms();
        waitFor(root, "支付成功");
        // The SMS channel must send the text "PAY" and queue exactly one order for later query.
        assertEquals("PAY", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertEquals(1, cn.uc.paysdk.core.notify.ShareVars.pendingQueries.size());
        // A partner error from the gateway makes a second attempt end on the failure text.
        server.errorCode = "PARTNER_ERROR";
        root = confirmSms();
        waitFor(root, "支付失败");
        assertNotNull(find(root, "支付失败"));
    }

    @Test
    public void channelScreenSmsFailureLeadsToTheManualSmsPage() throws Exception {
        PayServer server = payReady("305", "207");
        // With this pay info, the last message sent is PAY 1, the order is queued for query
        // anyway, and the manual page keeps only the pair that was not sent.
        server.payInfo = new JSONArray().put("10658008").put("PAY 1").put("").put("PAY 2");
        View root = confirmSms();
        waitFor(root, "短信发送失败，请手动发送以下短信完成支付");
        assertEquals("PAY 1", shadowOf(android.telephony.SmsManager.getDefault()).getLastSentTextMessageParams().getText());
        assertTrue("the order is queued for query", cn.uc.paysdk.core.notify.ShareVars.pendingQueries.get(0).containsKey("T1"));
        // smsPairs is read by reflection from the send button's grandparent, the page view that
        // holds it.
        assertEquals("only the message not sent", java.util.Arrays.asList("", "PAY 2"),
                ReflectionHelpers.getField(find(root, "发送短信").getParent().getParent(), "smsPairs"));
    }

    @Test
    public void channelScreenWithoutChannelsAndTheExitTip() throws Exception {
        payReady("207");
        SDKActivity empty = openScreen("");
        // An empty channel list shows the no-channel text instead of a list.
        assertNotNull(find(empty.getWindow().getDecorView(), "暂无可用的支付方式"));
        SDKActivity screen = openScreen("305,207");
        // Back on a live screen shows the give-up question, and choosing to give up finishes the
        // screen.
        screen.onBackPressed();
        View root = screen.getWindow().getDecorView();
        assertNotNull(find(root, "确定要放弃本次支付吗？"));
        find(root, "放弃").performClick();
        assertTrue(screen.isFinishing());
        // onDestroy is called directly, since finishing alone does not drive the lifecycle under
        // Robolectric, so the screen's teardown runs before the next screen opens.
        ReflectionHelpers.callInstanceMethod(screen, "onDestroy");
        SDKActivity blank = openScreen("305,207", 1);
        blank.onBackPressed();
        assertTrue("a screen that got no page closes on back", blank.isFinishing());
        SDKActivity late = openScreen("305,207", 1);
        // With work type 1 the page comes later through SdkWebViewCtrl.onShow, and null data must
        // open the channel list as a new flow.
        SdkWebViewCtrl.getInstance().onShow(null);
        assertNotNull("no data opens the page as a new flow", list(late.getWindow().getDecorView()));
    }

    @Test
    public void exitSdkClearsInitAndStopsTheService() throws Exception {
        payReady("207");
        // exitSDK must clear the init flag and stop SDKService.
        SDKCore.exitSDK(game);
        assertFalse(AppHolder.initialized);
        assertEquals(SDKService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
