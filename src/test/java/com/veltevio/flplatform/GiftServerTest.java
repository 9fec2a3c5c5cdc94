/*
 * Runs the gift-code, seven-day gift and update-check calls against the GameServer from stubs,
 * which GameStarter.newServer creates and points Config.GAME_SERVER at. Each test fills the
 * server's tables before starting the game. Answers come back from network work, so the tests wait
 * with GameStarter.awaitCalls and then check the callback strings and the latest toast. The
 * failure cases include an HTTP 500 status and a port where nothing listens, and for these the
 * game still gets an empty callback.
 */
package com.veltevio.flplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.XX.XXProto.XXDataReport;
import com.veltevio.flplatform.util.JNIDelegateProxy;
import com.veltevio.flplatform.util.OpenUDID_manager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.Arrays;

import stubs.GameServer;

/** The jobs that go to the game server: gift codes, the seven-day gift and the update check. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.veltevio.flplatform.util", shadows = ShadowNativeGame.class)
public class GiftServerTest {

    /**
     * Clears the callbacks, asks for the code and waits for its single answer, so each check sees
     * only this exchange.
     */
    private static void exchange(String code) throws InterruptedException {
        ShadowNativeGame.calls.clear();
        JNIDelegateProxy.JNIProxy_onExchangeGift(code);
        GameStarter.awaitCalls(1);
    }

    @Test
    public void validCodeGivesItsGiftsOnce() throws Exception {
        GameServer server = GameStarter.newServer();
        // A code with one gift, id 5 and count 2, stored under "ABC123".
        GameServer.GiftCode code = new GameServer.GiftCode();
        code.gifts.add(GameServer.gift(5, 2));
        server.giftCodes.put("ABC123", code);
        GameStarter.start();
        // The leading space and the hyphen are dropped before the lookup, so " ABC-123" matches
        // "ABC123" and its gift comes back as JSON.
        exchange(" ABC-123");
        assertEquals(Arrays.asList("giftExchangeCallback({\"gifts\":[{\"id\":5,\"count\":2}]})"), ShadowNativeGame.calls);
        assertEquals("恭喜您，已成功完成兑换！", ShadowToast.getTextOfLatestToast());
        // The same code a second time gives an empty callback and a different toast, so a code can
        // be redeemed only once.
        exchange("ABC123");
        assertEquals(Arrays.asList("giftExchangeCallback()"), ShadowNativeGame.calls);
        assertEquals("兑换码已被兑换！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedExchangesAnswerEmpty() throws Exception {
        GameServer server = GameStarter.newServer();
        GameServer.GiftCode expired = new GameServer.GiftCode();
        expired.state = XXDataReport.XXGiftCodeCheckResult.XXGiftCodeCheckResult_Out_Of_Date;
        server.giftCodes.put("OLD1", expired);
        GameStarter.start();
        // The input is only hyphens, which leaves nothing once they are dropped, so the empty-code
        // toast is shown.
        exchange("--");
        assertEquals(Arrays.asList("giftExchangeCallback()"), ShadowNativeGame.calls);
        assertEquals("请输入兑换码！", ShadowToast.getTextOfLatestToast());
        exchange("OLD1");
        assertEquals("兑换码已经失效！", ShadowToast.getTextOfLatestToast());
        exchange("NOPE");
        assertEquals("兑换码错误或网络连接错误！", ShadowToast.getTextOfLatestToast());
        // Every answer now carries HTTP 500, and the game shows the same error toast as it does
        // for an unknown code.
        server.errorStatus = 500;
        exchange("OLD1");
        assertEquals(Arrays.asList("giftExchangeCallback()"), ShadowNativeGame.calls);
        // Four toasts so far, one per exchange: the empty code, the expired code, the unknown code
        // and the 500.
        assertEquals(4, ShadowToast.shownToastCount());
        assertEquals("兑换码错误或网络连接错误！", ShadowToast.getTextOfLatestToast());
        pointAtADeadServer();
        exchange("OLD1");
        assertEquals("a network failure answers too", Arrays.asList("giftExchangeCallback()"), ShadowNativeGame.calls);
        // The unreachable server still causes a toast, the fifth one.
        assertEquals(5, ShadowToast.shownToastCount());
    }

    /** Points the game at an address on this machine where nothing listens. */
    private static void pointAtADeadServer() throws Exception {
        // Port 0 lets the system pick a free port, and closing the socket leaves that port with
        // nothing listening, so connections to it are refused.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        com.veltevio.flplatform.core.Config.GAME_SERVER = "http://127.0.0.1:" + socket.getLocalPort();
    }

    @Test
    public void sevenDayGiftInfoThenClaim() throws Exception {
        GameServer server = GameStarter.newServer();
        server.sevenDaysGiftId = 7;
        server.sevenDaysGifts.add(GameServer.gift(1, 500));
        GameStarter.start();
        // Login days are keyed by the id that OpenUDID_manager returns; here the count is 3.
        server.loginDays.put(OpenUDID_manager.getOpenUDID(), 3);
        ShadowNativeGame.calls.clear();
        JNIDelegateProxy.JNIProxy_onSevenDaysGift();
        GameStarter.awaitCalls(1);
        // The info callback joins the login day count, the gift id and that gift's items.
        assertEquals(Arrays.asList("sevenDaysGiftCallback({\"loginDays\":3,\"giftID\":7,\"gifts\":[{\"id\":1,\"count\":500}]})"),
                ShadowNativeGame.calls);
        // The claim goes through the exchange call, using the code SEVENDAYSGIFTID followed by the
        // gift id 7; a second claim is refused with the already-redeemed toast.
        exchange("SEVENDAYSGIFTID7");
        assertEquals(Arrays.asList("giftExchangeCallback({\"gifts\":[{\"id\":1,\"count\":500}]})"), ShadowNativeGame.calls);
        exchange("SEVENDAYSGIFTID7");
        assertEquals("兑换码已被兑换！", ShadowToast.getTextOfLatestToast());
        ShadowNativeGame.calls.clear();
        // With "none" in place of an id, only a toast comes back and no callback.
        JNIDelegateProxy.JNIProxy_onExchangeGift("SEVENDAYSGIFTIDnone");
        // awaitCalls(0) skips the polling loop and runs the main looper just once.
        GameStarter.awaitCalls(0);
        assertEquals("今天的奖励已经领取过了", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowNativeGame.calls.isEmpty());
        pointAtADeadServer();
        JNIDelegateProxy.JNIProxy_onSevenDaysGift();
        GameStarter.awaitCalls(1);
        // When the network fails, the info call still answers, with an empty JSON object.
        assertEquals("a network failure answers too", Arrays.asList("sevenDaysGiftCallback({})"), ShadowNativeGame.calls);
    }

    @Test
    public void forcedUpdateExitsTheGame() throws Exception {
        GameServer server = GameStarter.newServer();
        // A forced update with a download url and the description "v2", which the dialog shows as
        // its message.
        server.update = XXDataReport.ResponseUpdate.newBuilder().setKind(XXDataReport.UpdateKind.UPDATE_FORCE)
                .setUrl("http://127.0.0.1/new.apk").setDesc("v2").build();
        GameStarter.start();
        // The update check runs on start; each awaitCalls(4) polls for up to 5 s, and the loop
        // repeats until the dialog exists.
        for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            GameStarter.awaitCalls(4);
        }
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("v2", ((ShadowAlertDialog) org.robolectric.shadow.api.Shadow.extract(dialog)).getMessage().toString());
        ShadowNativeGame.calls.clear();
        // For a forced update, the negative button exits the game through the same three callbacks
        // as the exit dialog's OK.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        GameStarter.awaitCalls(3);
        assertEquals(Arrays.asList("luaEventDispatch(onActivityStop_FLPlatform)",
                "luaEventDispatch(onActivityDestory_FLPlatform)", "confirmExitGame()"), ShadowNativeGame.calls);
    }
}
