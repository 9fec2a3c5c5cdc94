/*
 * Exercises the single-game SDK's services under Robolectric against a local ApiServer: init and
 * its replay of a cached response, stat lines written to disk, signed upload requests, crash
 * routing, channel-id lookup, payment logging, package checks and plugin-backed dialogs. setUp
 * points BaseRequestHandler at the server and starts a new PPStatLogger backed by
 * DiskStatController. tearDown restores the default uncaught-exception handler that tests replace.
 * statFiles reads the log files back as text so tests can search them for backtick-delimited
 * fields.
 */
package com.solvoza.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.core.PayGate;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import com.app.channel.ChannelConfig;
import com.pp.galbera.api.PPPluginManager;
import com.pp.galbera.proxy.PPProxyApplication;
import com.pp.httploader.LoadCallback;
import com.pp.httploader.PPHttpLoader;
import com.pp.httploader.data.PPHttpErrorData;
import com.pp.httploader.data.PPHttpResultData;
import com.pp.httploader.handler.PPBaseDataHandler;
import com.pp.statlogger.PPStatLogger;
import com.solvoza.sdk.crash.CrashHandler;
import com.solvoza.sdk.crash.CrashReporter;
import com.solvoza.sdk.request.BaseRequestHandler;
import com.solvoza.sdk.request.LogUploadRequest;
import com.solvoza.sdk.request.PaymentLogRequest;
import com.solvoza.sdk.stats.DiskStatController;
import com.solvoza.sdk.stats.PPActStatLog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stubs.ApiServer;

/** The single-game SDK's own services: init, stats on disk, crash reporting, channel id, payment log. */
@RunWith(RobolectricTestRunner.class)
public class SdkServicesTest {
    /**
     * Saved because tests replace the process-wide default handler, one with a recording lambda
     * and a CrashReporter install; tearDown puts it back.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Application app;
    private ApiServer server;

    /**
     * Collects every success response and error in arrival order. await polls the main looper for
     * up to about 2.5 seconds, until the first one arrives.
     */
    static class Listener implements SDKCallbackListener {
        final List<Object> results = new ArrayList<Object>();

        @Override
        public void onSuccessful(int code, Response response) {
            results.add(response);
        }

        @Override
        public void onErrorResponse(SDKError error) {
            results.add(error);
        }

        void await() throws InterruptedException {
            for (int i = 0; i < 100 && results.isEmpty(); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        app = RuntimeEnvironment.getApplication();
        server = new ApiServer();
        BaseRequestHandler.apiServer = server.url();
        // Clearing the singleton lets initStatLogger build a new logger with this test's
        // application and controller.
        ReflectionHelpers.setStaticField(PPStatLogger.class, "instance", null);
        PPStatLogger.initStatLogger(app, false, new DiskStatController(app));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }

    /** The stat files under <filesDir>/stat/, XOR 0xFF undone. */
    public static String statFiles(Context app) throws Exception {
        StringBuilder text = new StringBuilder();
        // Retries up to 40 times, 50 ms apart, until some .log file yields text, idling the main
        // looper each round so pending writes can run.
        for (int i = 0; i < 40 && text.length() == 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            File[] files = new File(app.getFilesDir(), "stat").listFiles();
            for (int f = 0; files != null && f < files.length; f++) {
                if (files[f].getName().endsWith(".log")) {
                    for (byte b : Files.readAllBytes(files[f].toPath())) {
                        // Each byte is flipped back and kept as one char in the range 0 to 255;
                        // for example the byte 0x9A gives 0x65, the char 'e'.
                        text.append((char) ((b ^ 0xFF) & 0xFF));
                    }
                }
            }
        }
        // Each char holds one raw byte, so ISO-8859-1 turns them back into the original bytes
        // unchanged, and those are then decoded as UTF-8 so multi-byte text is restored.
        return new String(text.toString().getBytes(java.nio.charset.StandardCharsets.ISO_8859_1), "UTF-8");
    }

    /**
     * The CrashHandler and host context must already be in place, and the bound app id must read
     * 999999. An init with the current channel setup must fail with code 4096. Once cachedResponse
     * is set, a second init must hand that same object to the new listener before returning, since
     * no await follows.
     */
    @Test
    public void initStartsTheServicesAndThePaySdkRefusesTheEmptyChannel() throws Exception {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertNotNull(PPProxyApplication.getHostContext());
        assertEquals(999999, PPSingleSDK.getInstance().getBindAppId());
        Activity game = Robolectric.setupActivity(Activity.class);
        Listener listener = new Listener();
        PPSingleSDK.getInstance().initSingleSDK(game, listener);
        listener.await();
        SDKError refused = (SDKError) listener.results.get(0);
        assertEquals(4096, refused.getCode());
        Response cached = new Response();
        cached.setType(100);
        PPSingleSDK.getInstance().cachedResponse = cached;
        Listener later = new Listener();
        PPSingleSDK.getInstance().initSingleSDK(game, later);
        assertSame("a cached success is replayed", cached, later.results.get(0));
        // Cleared so that later tests do not get the cached response.
        PPSingleSDK.getInstance().cachedResponse = null;
    }

    /**
     * After flushToDisk the decoded text must open with the type prefix and hold the action and
     * the app id as backtick-delimited fields. flush must send nothing, and the half-second sleep
     * gives any upload time to show up.
     */
    @Test
    public void statLinesGoToDiskCodedAndTheUploadNeedsTheHiddenKey() throws Exception {
        PPActStatLog log = new PPActStatLog(this);
        log.logtype = "event";
        log.action = "start_game";
        PPStatLogger.log(log);
        PPStatLogger.flushToDisk();
        String lines = statFiles(app);
        assertTrue(lines, lines.startsWith("PP_GAME_SDK_ACT`2007`"));
        assertTrue(lines.contains("`start_game`"));
        assertTrue(lines.contains("`999999`"));
        PPStatLogger.flush();
        Thread.sleep(500);
        assertTrue("the upload body cannot be encoded, so nothing is sent", server.requests("/api/logmd.upload").isEmpty());
    }

    /**
     * An empty ids list must still produce a request the server accepts, arriving as an empty JSON
     * array under data. Both callbacks return what List.add returns, which is true, and record the
     * result or the error code so the failure message shows which came back.
     */
    @Test
    public void requestsAreSignedWithEmptyListsToo() throws Exception {
        LogUploadRequest request = new LogUploadRequest();
        request.getLoadInfo().addRequestArg("ids", new ArrayList<String>());
        final List<Object> answers = new ArrayList<Object>();
        PPHttpLoader.initHttpLoader(app, false);
        PPHttpLoader.getInstance().sendHttpRequestSync(request, new LoadCallback() {
            @Override
            public boolean onHttpResult(PPBaseDataHandler handler, PPHttpResultData result) {
                return answers.add(result);
            }

            @Override
            public boolean onHttpError(PPBaseDataHandler handler, PPHttpErrorData error) {
                return answers.add(error.errCode);
            }
        });
        assertTrue(answers.toString(), answers.get(0) instanceof PPHttpResultData);
        assertEquals(0, server.requests("/api/logmd.upload").get(0).getJSONObject("data").getJSONArray("ids").length());
    }

    @Test
    public void sdkCrashesBecomeErrorStatsAndOthersGoOn() throws Exception {
        final List<Throwable> passedOn = new ArrayList<Throwable>();
        // Installed first, so anything the SDK's handler passes on lands in passedOn.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> passedOn.add(e));
        new CrashReporter(new CrashHandler()).install();
        // Opening the gate and initialising the pay SDK with these extras must end in the expected
        // key-loading error, and the default handler must still be a CrashHandler afterwards.
        PayGate.open("999999");
        Listener refused = new Listener();
        SDKCore.initSDK(Robolectric.setupActivity(Activity.class), new Intent().putExtra("channel_id", "ch1")
                .putExtra("game_id", "999999").putExtra("user_id", "u1").putExtra("game_sdk_ver", "1.0").putExtra("biz_id", "PP"), refused);
        refused.await();
        assertEquals("加载密钥失败!", ((SDKError) refused.results.get(0)).getMessage());
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue("an init refused at the key gate keeps this SDK's handler", handler instanceof CrashHandler);
        IllegalStateException sdkCrash = new IllegalStateException("boom");
        // A crash whose only frame is in com.solvoza.sdk must be written as an error stat line
        // holding its frames and the reporter's class name, and must not be passed on.
        sdkCrash.setStackTrace(new StackTraceElement[] {new StackTraceElement("com.solvoza.sdk.PPSingleSDK", "doPayment", "PPSingleSDK.java", 42)});
        handler.uncaughtException(new Thread("worker"), sdkCrash);
        String lines = statFiles(app);
        assertTrue(lines, lines.startsWith("PP_GAME_SDK_ERR`") && lines.contains("`error`"));
        assertTrue("the crash's own frames", lines.contains("com.solvoza.sdk.PPSingleSDK.doPayment"));
        assertTrue("the reporter is named", lines.contains("com.solvoza.sdk.crash.CrashReporter"));
        assertTrue(passedOn.isEmpty());
        IllegalStateException gameCrash = new IllegalStateException("game");
        // A crash with no SDK frame must reach the recording handler as the same object.
        gameCrash.setStackTrace(new StackTraceElement[] {new StackTraceElement("org.game.Level", "load", "Level.java", 7)});
        handler.uncaughtException(new Thread("worker"), gameCrash);
        assertSame(gameCrash, passedOn.get(0));
    }

    @Test
    public void channelIdIsEmptyWithoutItsKey() throws Exception {
        // The cached id is reset before each lookup so getChannelId reads again instead of
        // returning the earlier value.
        ReflectionHelpers.setStaticField(ChannelConfig.class, "cachedChannelId", null);
        assertEquals("no config asset is shipped", "", ChannelConfig.getChannelId(app));
        File sticky = new File(Environment.getExternalStorageDirectory(), ".system/ppgames/999999");
        sticky.getParentFile().mkdirs();
        // Even with this file at the sticky path, the id must stay empty.
        Files.write(sticky.toPath(), "6D3930010000000041424344".getBytes());
        ReflectionHelpers.setStaticField(ChannelConfig.class, "cachedChannelId", null);
        assertEquals("the sticky id cannot be decoded without the key", "", ChannelConfig.getChannelId(app));
    }

    @Test
    public void paymentLogNeedsTheHiddenKey() {
        // A response of type 101 with order fields in its data; the constructor must throw a
        // RuntimeException.
        Response paid = new Response();
        paid.setType(101);
        paid.setData("{\"CP_ORDER_ID\":\"CP1\",\"TRADE_ID\":\"T1\",\"PAY_MONEY\":\"10\"}");
        try {
            new PaymentLogRequest(paid);
            fail("the payment detail must be encoded with the hidden key");
        } catch (RuntimeException expected) {
        }
    }

    /**
     * Only the package name changes; every other call goes to the wrapped application.
     */
    private static Context named(Context base, final String packageName) {
        return new ContextWrapper(base) {
            @Override
            public String getPackageName() {
                return packageName;
            }
        };
    }

    /**
     * A package not ending in .pp must be refused with IllegalArgumentException even though it is
     * installed with APPID 5 in its metadata. A .pp package that is not installed must fail with
     * IllegalAccessError naming APPID. A new instance is made by reflection each time, so the
     * shared singleton is not touched.
     */
    @Test
    public void packageMustEndInPpAndDeclareAnAppId() {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        other.applicationInfo = new ApplicationInfo();
        other.applicationInfo.packageName = "com.other.game";
        other.applicationInfo.metaData = new Bundle();
        other.applicationInfo.metaData.putInt("APPID", 5);
        shadowOf(app.getPackageManager()).installPackage(other);
        try {
            ReflectionHelpers.callConstructor(PPSingleSDK.class).initSingleSDK(named(app, "com.other.game"), new Listener());
            fail();
        } catch (IllegalArgumentException expected) {
            assertTrue(expected.getMessage().contains(".pp"));
        }
        try {
            ReflectionHelpers.callConstructor(PPSingleSDK.class).initSingleSDK(named(app, "com.unknown.pp"), new Listener());
            fail();
        } catch (IllegalAccessError expected) {
            assertTrue(expected.getMessage().contains("APPID"));
        }
    }

    @Test
    public void brandPublicityAndExitWindowComeFromThePlugin() throws Exception {
        PPHttpLoader.initHttpLoader(app, false);
        // The plugin manager's singleton is cleared and servePlugin has not been called yet, so
        // this call must still run its completion once.
        ReflectionHelpers.setStaticField(PPPluginManager.class, "instance", null);
        Activity game = Robolectric.setupActivity(Activity.class);
        final int[] completed = new int[1];
        PPSingleSDK.getInstance().showBrandPublicity(game, () -> completed[0]++);
        // Each round advances the main looper's clock by 100 ms so delayed posts run, for at most
        // 200 rounds.
        for (int i = 0; i < 200 && completed[0] == 0; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertEquals("no plugin to be had: the load fails and the game goes on", 1, completed[0]);

        // After servePlugin the second call must also complete and leave an alert dialog showing
        // the expected message.
        com.pp.galbera.PluginFrameworkTest.servePlugin(app);
        PPSingleSDK.getInstance().showBrandPublicity(game, () -> completed[0]++);
        for (int i = 0; i < 200 && completed[0] == 1; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(25);
        }
        assertEquals(2, completed[0]);
        assertEquals("品牌展示", shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The exit window's positive button must run the completion, bringing the count to 3, and
        // a call_logoff field must then appear in the stat files.
        PPSingleSDK.getInstance().showExitGameWindow(game, () -> completed[0]++);
        for (int i = 0; i < 100 && org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().isShowing() == false; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, completed[0]);
        PPStatLogger.flushToDisk();
        assertTrue(statFiles(app).contains("`call_logoff`"));
    }
}
