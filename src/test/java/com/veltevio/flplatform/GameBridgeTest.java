/*
 * Drives the static JNIDelegateProxy entry points that native game code calls, and checks what
 * each one does on the Android side under Robolectric: started intents, views added to the
 * activity, dialogs, alarms, notifications, wake locks and returned values. Each test first starts
 * the game activity through GameStarter. Where only one call's callbacks should count, the test
 * clears ShadowNativeGame.calls again, because start-up adds lifecycle callbacks to it. Several
 * bridge calls post their work to the main looper, so tests run idle() before checking. Answers
 * produced by other threads are waited for with GameStarter.awaitCalls, and callbacks into native
 * code are compared as the ordered strings ShadowNativeGame records.
 */
package com.veltevio.flplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Looper;
import android.os.PowerManager;
import android.text.InputType;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.veltevio.flplatform.pp.GameActivity;
import com.veltevio.flplatform.util.HTTPMethod;
import com.veltevio.flplatform.util.ItemEntity;
import com.veltevio.flplatform.util.JNIDelegateProxy;
import com.veltevio.flplatform.view.VideoViewActivity;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The jobs the game's native code reaches on the device: screens, system services and device facts. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.veltevio.flplatform.util", shadows = ShadowNativeGame.class)
public class GameBridgeTest {

    /**
     * Robolectric's application for the running test; it is used to read started activities and to
     * get system services.
     */
    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Posted main-thread work stays queued until this runs it, so checks made without it would
     * still see the state from before the call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openUrlStartsTheBrowserThenTellsTheGame() throws Exception {
        // start() leaves the create, start and resume callbacks in the list, so it is cleared here
        // to hold only this call's callback.
        GameStarter.start();
        ShadowNativeGame.calls.clear();
        JNIDelegateProxy.JNIProxy_openURL("http://127.0.0.1/news");
        idle();
        // getNextStartedActivity hands back the oldest started intent not yet read, which here is
        // the browser intent.
        Intent view = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://127.0.0.1/news", view.getDataString());
        // Exactly one callback comes back: the open-URL event, dispatched once the browser intent
        // has been started.
        assertEquals(Arrays.asList("luaEventDispatch(applicationDidHandleOpenURL_FLPlatform)"), ShadowNativeGame.calls);
    }

    @Test
    public void webViewShowsAtItsFrameAndBackClosesIt() throws Exception {
        GameActivity game = GameStarter.start().get();
        JNIDelegateProxy.JNIProxy_initWebView();
        // The four frame values end up in the web view's layout params as leftMargin 10, topMargin
        // 20, width 300 and height 400, as checked below.
        JNIDelegateProxy.JNIProxy_setFrame(10, 20, 300, 400);
        JNIDelegateProxy.JNIProxy_openURLByWebView("http://127.0.0.1/page");
        idle();
        ViewGroup content = game.findViewById(android.R.id.content);
        // The web view is taken as the last child of the content frame, since it is added on top
        // of the game's own views.
        WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
        assertEquals("http://127.0.0.1/page", shadowOf(web).getLastLoadedUrl());
        FrameLayout.LayoutParams frame = (FrameLayout.LayoutParams) web.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 400), Arrays.asList(frame.leftMargin, frame.topMargin, frame.width, frame.height));
        // While the web view shows, back only removes it; the null dialog check proves the exit
        // dialog did not open as well.
        game.onBackPressed();
        idle();
        assertNull(web.getParent());
        assertNull("Back went to the web view, not the exit dialog", ShadowAlertDialog.getLatestAlertDialog());
        // Opening again and then closing at once must still leave the first web view detached.
        JNIDelegateProxy.JNIProxy_openURLByWebView("http://127.0.0.1/again");
        JNIDelegateProxy.JNIProxy_closeWebView();
        idle();
        assertNull(web.getParent());
    }

    /**
     * Shared setup for the video tests: it starts the game, asks for playback, checks the intent
     * that was built and launches VideoViewActivity with that intent. The path passed in carries
     * an "assets/" prefix that the fileName extra drops, so "assets/images/android-logo-mask.png"
     * arrives as "images/android-logo-mask.png".
     */
    private static VideoViewActivity playVideo(boolean skipEnabled, String file) throws Exception {
        GameStarter.start();
        JNIDelegateProxy.JNIProxy_playVideo("assets/" + file, true, skipEnabled);
        idle();
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(VideoViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(file, intent.getStringExtra("fileName"));
        assertTrue(intent.getBooleanExtra("orientationLand", false));
        // The default is the opposite of the expected value, so a missing extra fails the check
        // instead of passing by chance.
        assertEquals(skipEnabled, intent.getBooleanExtra("skipEnabled", !skipEnabled));
        // Cleared so the caller sees only callbacks that come from the video screen itself.
        ShadowNativeGame.calls.clear();
        return Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    }

    @Test
    public void videoPlaysTheAssetToItsEnd() throws Exception {
        // Every media source reports a 1000 ms duration and no preparation delay, so playback can
        // finish once looper time passes one second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoViewActivity video = playVideo(false, "images/android-logo-mask.png");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, video.getRequestedOrientation());
        SurfaceView surface = (SurfaceView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0);
        // The fake surface holder never creates a surface on its own, so each registered callback
        // is fired by hand to let playback begin.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Skip is off in this test, so back must not end the video or send any callback.
        video.onBackPressed();
        assertTrue("no skipping unless enabled", ShadowNativeGame.calls.isEmpty());
        // Two seconds of looper time go past the 1000 ms end, which reports the finish once and
        // closes the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList("didVideoPlayFinish()"), ShadowNativeGame.calls);
        assertTrue(video.isFinishing());
    }

    @Test
    public void videoSkippedOrMissingEndsOnce() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoViewActivity video = playVideo(true, "images/android-logo-mask.png");
        // With skip on, the first back ends playback; the second must not add another finish
        // callback.
        video.onBackPressed();
        video.onBackPressed();
        assertEquals(Arrays.asList("didVideoPlayFinish()"), ShadowNativeGame.calls);
        assertTrue(video.isFinishing());
        // A file that is not among the assets ends playback at once, with the same single callback
        // and a finishing screen.
        video = playVideo(true, "video/absent.mp4");
        assertEquals(Arrays.asList("didVideoPlayFinish()"), ShadowNativeGame.calls);
        assertTrue(video.isFinishing());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareSendsTextAndImageThenTellsTheGame() throws Exception {
        GameStarter.start();
        File image = new File(app().getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(image);
        // Native graphics mode makes compress write real PNG bytes, so the shared file is an
        // actual image rather than an empty one.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        ShadowNativeGame.calls.clear();
        JNIDelegateProxy.JNIProxy_share(0, "my score", image.getPath());
        idle();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        // The started activity is the chooser, and the send intent it offers sits inside its
        // EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("my score", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("image/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(Arrays.asList("didShareFinish(0)"), ShadowNativeGame.calls);
    }

    @Test
    public void backShowsTheExitDialogWhoseOkExits() throws Exception {
        GameActivity game = GameStarter.start().get();
        // Back with no web view open shows the exit confirmation dialog.
        game.onBackPressed();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(game.getString(R.string.exit_game_content), shadowOf(dialog).getMessage().toString());
        ShadowNativeGame.calls.clear();
        // The negative button closes the dialog and sends nothing to native code.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue("Cancel keeps the game", ShadowNativeGame.calls.isEmpty());
        game.onBackPressed();
        idle();
        // A second back opens the dialog again, and its positive button runs the exit path.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The exit path dispatches the stop and destroy events itself, and only then confirms the
        // exit to native code.
        assertEquals(Arrays.asList("luaEventDispatch(onActivityStop_FLPlatform)",
                "luaEventDispatch(onActivityDestory_FLPlatform)", "confirmExitGame()"), ShadowNativeGame.calls);
    }

    @Test
    public void exitCallExitsTheSameWay() throws Exception {
        ActivityController<GameActivity> game = GameStarter.start();
        ShadowNativeGame.calls.clear();
        JNIDelegateProxy.JNIProxy_exitGame();
        idle();
        // The controller's real lifecycle afterwards adds only the pause event; stop and destroy
        // are not dispatched a second time, as the expected list shows.
        game.pause().stop().destroy();
        assertEquals(Arrays.asList("luaEventDispatch(onActivityStop_FLPlatform)",
                "luaEventDispatch(onActivityDestory_FLPlatform)", "confirmExitGame()",
                "luaEventDispatch(onActivityPause_FLPlatform)"), ShadowNativeGame.calls);
    }

    @Test
    public void clipboardSetAndGet() throws Exception {
        GameStarter.start();
        // With nothing copied yet, the clipboard reads back as an empty string.
        assertEquals("", JNIDelegateProxy.JNIProxy_getClipBoardData());
        JNIDelegateProxy.JNIProxy_setClipBoardData("ABC123");
        assertEquals("ABC123", JNIDelegateProxy.JNIProxy_getClipBoardData());
    }

    @Test
    public void screenKeptOnWhileResumedUnlessSleepAllowed() throws Exception {
        ActivityController<GameActivity> game = GameStarter.start();
        // The latest wake lock is the one taken when the activity resumed during start-up.
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertTrue(JNIDelegateProxy.JNIProxy_isIdledSleep());
        // Allowing idle sleep releases the lock at once, and a later resume does not take it again
        // until sleep is forbidden.
        JNIDelegateProxy.JNIProxy_setIdledSleep(true);
        assertFalse(lock.isHeld());
        game.pause().resume();
        assertFalse("sleep allowed: resume takes no lock", lock.isHeld());
        JNIDelegateProxy.JNIProxy_setIdledSleep(false);
        assertTrue(lock.isHeld());
        // Stopping the activity releases the lock even while sleep is still forbidden.
        game.pause().stop();
        assertFalse(lock.isHeld());
    }

    @Test
    public void localPushShowsItsNotificationAndCanBeRemoved() throws Exception {
        GameStarter.start();
        // The arguments used here are a time zone, the notification text, a 60-second delay and
        // notification id 7.
        JNIDelegateProxy.JNIProxy_startLocalPushService("Asia/Shanghai", "energy is full", 60, 7);
        AlarmManager alarms = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        assertEquals(1, scheduled.size());
        // The alarm is due at the current time plus 60 s, that is 60 × 1000 = 60000 ms.
        assertEquals(ShadowSystem.currentTimeMillis() + 60000, scheduled.get(0).getTriggerAtMs());
        // Sending the alarm's PendingIntent does by hand what the alarm manager would do when the
        // alarm fires.
        scheduled.get(0).operation.send();
        idle();
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The text appears under notification id 7, in the standard android.text extra.
        assertEquals("energy is full", shadowOf(nm).getNotification(7).extras.getString("android.text"));
        JNIDelegateProxy.JNIProxy_removeAllLocalPush();
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void keyboardSettingsReachTheGlView() throws Exception {
        GameStarter.start();
        // Codes map as the assertions show: input type 1 gives a number keyboard and 2 gives text
        // in capital letters; IME option 2 is the Next action and 0 is no action.
        JNIDelegateProxy.JNIProxy_setInputType(1);
        JNIDelegateProxy.JNIProxy_setImeOptions(2);
        assertEquals(InputType.TYPE_CLASS_NUMBER, Cocos2dxGLSurfaceView.getInstance().keyBoardInputType);
        assertEquals(EditorInfo.IME_ACTION_NEXT, Cocos2dxGLSurfaceView.getInstance().keyBoardImeOptions);
        JNIDelegateProxy.JNIProxy_setInputType(2);
        JNIDelegateProxy.JNIProxy_setImeOptions(0);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS,
                Cocos2dxGLSurfaceView.getInstance().keyBoardInputType);
        assertEquals(EditorInfo.IME_NULL, Cocos2dxGLSurfaceView.getInstance().keyBoardImeOptions);
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        GameStarter.start();
        assertEquals("1.0", JNIDelegateProxy.JNIProxy_getVersion());
        assertEquals("com.veltevio.flplatform.pp", JNIDelegateProxy.JNIProxy_getPackageName());
        assertEquals(Build.MODEL, JNIDelegateProxy.JNIProxy_getDeviceModel());
        String udid = JNIDelegateProxy.JNIProxy_getUdid();
        assertFalse(udid.isEmpty());
        assertEquals(String.valueOf(android.os.Process.myUid()), JNIDelegateProxy.JNIProxy_getUid());
        // The Robolectric device counts as an emulator here.
        assertTrue(JNIDelegateProxy.JNIProxy_getIsEmulator());
        // With external storage removed, the path is empty and the free space is the string "0";
        // once mounted, the path is Environment's external directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertFalse(JNIDelegateProxy.JNIProxy_hasExternalStorage());
        assertEquals("", JNIDelegateProxy.JNIProxy_getExternalStoragePath());
        assertEquals("0", JNIDelegateProxy.JNIProxy_getExternalStorageSpace());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(JNIDelegateProxy.JNIProxy_hasExternalStorage());
        assertEquals(Environment.getExternalStorageDirectory().getPath(), JNIDelegateProxy.JNIProxy_getExternalStoragePath());
        assertTrue(Long.parseLong(JNIDelegateProxy.JNIProxy_getExternalStorageSpace()) >= 0);
        // Robolectric's default active network is mobile, which the bridge reports as
        // NETWORK_MOBILE.
        assertEquals(HTTPMethod.NETWORK_MOBILE, JNIDelegateProxy.JNIProxy_getNetWorkStatus());
        // The detail string holds KEY:value pairs, each followed by a comma.
        assertTrue(JNIDelegateProxy.JNIProxy_getDeviceDetailInfo().contains("MODEL:" + Build.MODEL + ","));
        assertNotNull(JNIDelegateProxy.JNIProxy_getMacAddress());
        assertEquals(android.os.Process.myPid(), JNIDelegateProxy.JNIProxy_getPid());
    }

    @Test
    public void nativeCrashKillsLaterAndMapsAreCopied() throws Exception {
        GameStarter.start();
        // The pid seen through android.os.Process is set to this JVM's real process id, so the
        // maps that get copied belong to a process that exists.
        ShadowProcess.setPid((int) ProcessHandle.current().pid());
        File maps = new File(app().getCacheDir(), "maps.txt");
        JNIDelegateProxy.JNIProxy_cpProcMaps(maps.getPath());
        // The copy finishes on another thread, so the loop waits up to 100 × 50 ms = 5 s for the
        // file to get content.
        for (int i = 0; i < 100 && maps.length() == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue(maps.length() > 0);
        idle();
        // The crash call schedules a main-looper task 3000 ms after now; the test checks only when
        // it is due and never runs it.
        JNIDelegateProxy.JNIProxy_onNativeCrashed();
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 3000),
                shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /** The game's activity as the login, pay and menu services would extend it: records each hook. */
    public static class HookedGame extends GameActivity {
        /**
         * Hook labels in the order the looper ran them; the test reads the list only after idle().
         */
        final List<String> hooks = new ArrayList<String>();

        @Override public void onGoLogin() { hooks.add("login"); }
        @Override public void onGoLogout() { hooks.add("logout"); }
        @Override public void onGoSwitchUser() { hooks.add("switch"); }
        @Override public void onShowTool(String json) { hooks.add("tool " + json); }
        @Override public void invokeLog(String json) { hooks.add("log " + json); }
        @Override public void onShowMoreGame() { hooks.add("more"); }
        @Override public void chouJian() { hooks.add("lottery"); }
        @Override public void onGoPurchase(ItemEntity item, String orderId) { hooks.add("buy " + item.getName()); }
    }

    @Test
    public void menuCallsReachTheActivityHooksOnTheUiThread() throws Exception {
        HookedGame game = GameStarter.start(HookedGame.class).get();
        // Each call only posts work to the UI thread, so nothing is recorded until the looper
        // runs.
        JNIDelegateProxy.JNIProxy_goLogin();
        JNIDelegateProxy.JNIProxy_goLogout();
        JNIDelegateProxy.JNIProxy_goSwitchUser();
        JNIDelegateProxy.JNIProxy_goShowTool("{\"t\":1}");
        JNIDelegateProxy.JNIProxy_invokeLog("{\"l\":2}");
        JNIDelegateProxy.JNIProxy_onShowMoreGame();
        // onHuodong reaches the chouJian hook, recorded as "lottery".
        JNIDelegateProxy.JNIProxy_onHuodong();
        assertTrue("handled on the UI thread's looper, not at once", game.hooks.isEmpty());
        idle();
        assertEquals(Arrays.asList("login", "logout", "switch", "tool {\"t\":1}", "log {\"l\":2}", "more", "lottery"), game.hooks);
    }

    @Test
    public void purchaseGoesToThePaySdkAndItsRefusalComesBack() throws Exception {
        GameStarter.start();
        ShadowNativeGame.calls.clear();
        // The answer arrives from background work through the main looper, so awaitCalls polls for
        // up to 5 s; it carries code 4096 and the SDK's message text.
        JNIDelegateProxy.JNIProxy_goPurchase("{\"itemID\":\"5\"}");
        GameStarter.awaitCalls(1);
        assertEquals(Arrays.asList("purchaseCallback({\"code\":4096,\"msg\":\"渠道标识 为空\"})"), ShadowNativeGame.calls);
        // A second purchase still gets an answer, which shows that the first one left no purchase
        // marked as in progress.
        JNIDelegateProxy.JNIProxy_goPurchase("{\"itemID\":\"3\"}");
        GameStarter.awaitCalls(2);
        assertEquals("the lock was cleared, so the next purchase is taken", 2, ShadowNativeGame.calls.size());
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both the active network info and the network list are emptied, so the connectivity check
        // finds no network at all.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        // With no network the purchase stops early: a toast is shown and no callback is added, so
        // the count stays at 2.
        JNIDelegateProxy.JNIProxy_goPurchase("{\"itemID\":\"3\"}");
        idle();
        assertEquals("网络连接异常,请检查网络或稍后再试", ShadowToast.getTextOfLatestToast());
        assertEquals(2, ShadowNativeGame.calls.size());
    }
}
