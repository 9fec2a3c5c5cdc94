/*
 * Robolectric tests of the order loops, run against a stub pay server. A paid Alipay order is
 * polled until the server marks it paid, then the game is told. The game's reply decides whether
 * success or failure is synced back. Order queries split by status, signature and network. History
 * rows that cannot be decoded are never queried, and the log loop resends rows whose upload
 * failed. setUp readies config, dispatchers and AppHolder; tearDown undoes the static state the
 * tests change.
 */
package cn.uc.paysdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;

import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.core.callback.OrderCallback;
import cn.uc.paysdk.core.config.ConfigManager;
import cn.uc.paysdk.core.gateway.Gateway;
import cn.uc.paysdk.core.gateway.OrderRequest;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.notify.CPNotifyUtil;
import cn.uc.paysdk.core.notify.ShareVars;
import cn.uc.paysdk.core.pay.OrderInfo;
import cn.uc.paysdk.core.response.OrderQueryResponse;
import cn.uc.paysdk.core.result.PayResultDispatcher;
import cn.uc.paysdk.dex.DexLoader;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.dao.LogDao;
import cn.uc.paysdk.lib.database.DaoFactory;
import cn.uc.paysdk.service.SDKService;

import com.alipay.sdk.app.PayTask;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.PayServer;

/** The order work behind the key gate: payment, polling, notifying the game, sync, history and log upload. */
@RunWith(RobolectricTestRunner.class)
public class OrderLoopsTest {
    /**
     * The default uncaught-exception handler as found at setUp, put back in tearDown in case the
     * code under test replaces it.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Activity game;
    private PayServer server;

    /** The game's pay listener: answers each result with its reply. */
    static class Game implements SDKCallbackListener {
        /**
         * The text the game answers each successful result with, set as the Response's message;
         * the tests show "00" syncing success and "01" syncing failure.
         */
        final String reply;
        /**
         * volatile so that a write from a background thread is seen by the test thread's checks.
         */
        volatile Response paid;
        volatile SDKError error;

        Game(String reply) {
            this.reply = reply;
        }

        @Override
        public void onSuccessful(int code, Response response) {
            response.setMessage(reply);
            paid = response;
        }

        @Override
        public void onErrorResponse(SDKError e) {
            error = e;
        }
    }

    @Before
    public void setUp() throws Exception {
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        game = Robolectric.setupActivity(Activity.class);
        // Opens the stub gateway for game id 999999 and serves a pay config offering only channel
        // 207.
        server = PayGate.open("999999");
        server.payConfig = PayGate.config("207");
        // Loads config from the stub, then creates the core's dispatchers; a null result would
        // mean no core, and every test here needs one.
        ConfigManager.load();
        assertNotNull(DexLoader.getInstance().createDispatchers());
        AppHolder.init(game);
        // Set directly rather than through initSDK, which in these tests stops at the key gate
        // (see PayCoreTest). Pending queries are cleared so that a queue left by another test is
        // not polled.
        AppHolder.initialized = true;
        ShareVars.pendingQueries.clear();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
        AppHolder.initialized = false;
        // Resets the Alipay stub's static next status, since one test here changes it.
        PayTask.nextStatus = "6001";
    }

    /**
     * Advances the main looper in 250 ms steps of simulated time, sleeping 40 ms of real time
     * between steps so background threads can run. It stops once done is true or after seconds × 4
     * steps; for example, 5 seconds gives at most 20 steps.
     */
    private static void runFor(int seconds, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < seconds * 4 && !done.getAsBoolean(); i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
    }

    private String createOrder() {
        OrderInfo order = new OrderInfo();
        order.setCpOrderId("CP9");
        order.setOrderAmount("6");
        order.setProductName("红魔号");
        // optString yields "" when the answer carries no trade_id, so a failed request shows up
        // later as an unknown order rather than as an exception here.
        return Gateway.request(new OrderRequest(order)).optString("trade_id");
    }

    @Test
    public void paidAlipayOrderIsPolledUntilPaidAndTheGameIsTold() throws Exception {
        // Creating the service starts the background work this test waits on.
        ServiceController<SDKService> service = Robolectric.buildService(SDKService.class).create();
        PayTask.nextStatus = "9000";
        server.payType = "207";
        Game listener = new Game("00");
        SDKCore.pay(game, new Intent().putExtra("product_name", "3万金币").putExtra("order_amount", "10")
                .putExtra("app_name", "游戏").putExtra("cp_order_id", "CP1"), listener);
        // The count includes the config request made in setUp; once there are three or more, the
        // last must already be an order query while the order is unpaid.
        runFor(5, () -> server.requests.size() >= 3);
        assertEquals("queried while waiting", "cn.uc.paysdk.order.query", server.requests.get(server.requests.size() - 1).get("service"));
        assertEquals(null, listener.paid);
        // Marking T1, the stub's first trade id, as paid lets the next query succeed; the wait
        // ends once the server has been notified of it.
        server.orderStatus.put("T1", "00");
        runFor(20, () -> server.notified.containsKey("T1"));
        // The game gets type 101 and the order's fields as JSON, and its reply "00" makes the
        // server's notify record "success".
        assertEquals(101, listener.paid.getType());
        JSONObject data = new JSONObject(listener.paid.getData());
        assertEquals("CP1", data.getString("CP_ORDER_ID"));
        assertEquals("T1", data.getString("TRADE_ID"));
        assertEquals("00", data.getString("ORDER_STATUS"));
        assertEquals("207", data.getString("PAY_TYPE"));
        assertEquals("success", server.notified.get("T1"));
        // Destroying the service must leave AppHolder.serviceDestroy true.
        service.destroy();
        assertTrue(AppHolder.serviceDestroy);
    }

    @Test
    public void gameRefusingTheResultSyncsFailure() throws Exception {
        String tradeId = createOrder();
        server.orderStatus.put(tradeId, "00");
        Game listener = new Game("01");
        cn.uc.paysdk.core.commons.UCCallbackListenersSets.setPayListener(listener);
        final List<Object> ok = new ArrayList<Object>();
        // dispatchResult reports through its callbacks with the answer as the first element; the
        // failure callback is ignored here.
        PayResultDispatcher.dispatchResult(game, tradeId, "", resp -> ok.add(resp[0]), resp -> { });
        // The game's reply "01" turns the sync into "failure", while the notify call itself still
        // returns true.
        assertTrue(CPNotifyUtil.notifyCPOrderResult(game, (OrderQueryResponse) ok.get(0), false));
        assertEquals("failure", server.notified.get(tradeId));
    }

    @Test
    public void orderQueryTakesItsBranches() throws Exception {
        String tradeId = createOrder();
        final List<Object> ok = new ArrayList<Object>();
        final List<Object> fail = new ArrayList<Object>();
        OrderCallback okCb = resp -> ok.add(resp[0]);
        OrderCallback failCb = resp -> fail.add(resp[0]);
        // Statuses 00, 01 and 99 each reach the success callback, and the remark passed in comes
        // back in the order detail.
        for (String status : new String[] {"00", "01", "99"}) {
            server.orderStatus.put(tradeId, status);
            PayResultDispatcher.dispatchResult(game, tradeId, "extra", okCb, failCb);
        }
        assertEquals(3, ok.size());
        assertEquals("extra", ((OrderQueryResponse) ok.get(0)).getOrderDetail().getRemark());
        // Status 10, which is none of those, goes to the failure callback with the parsed answer.
        server.orderStatus.put(tradeId, "10");
        PayResultDispatcher.dispatchResult(game, tradeId, "", okCb, failCb);
        assertTrue("an unknown status is a failure with the answer", fail.get(0) instanceof OrderQueryResponse);
        // With the private key placed where the public key is expected, the answer's signature
        // check fails, and the failure callback gets a String rather than an answer.
        AppHolder.publicKey = AppHolder.privateKey;
        PayResultDispatcher.dispatchResult(game, tradeId, "", okCb, failCb);
        assertTrue("a bad signature gives the error text", fail.get(1) instanceof String);
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Removing the active network makes the query fail with text starting "Network Error"; the
        // success count stays at three throughout.
        shadowOf(cm).setActiveNetworkInfo(null);
        PayResultDispatcher.dispatchResult(game, tradeId, "", okCb, failCb);
        assertTrue(((String) fail.get(2)).startsWith("Network Error"));
        assertEquals(3, ok.size());
    }

    /**
     * Counts a table's rows in the database that getDatabase(0) returns.
     */
    private static int rows(String table) {
        SQLiteDatabase db = DaoFactory.getOrderDB().getDatabase(0);
        Cursor cursor = db.rawQuery("select count(*) from " + table, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    @Test
    public void historyRowsNeedTheHiddenKey() throws Exception {
        // insertOrder must store nothing because the row's extra needs the hidden key, so the row
        // is then written directly with plain text instead.
        HistoryOrderDao.insertOrder(game, "T7", "20261216120000", "attach");
        assertEquals("the row's extra must be encoded with the hidden key, so none is stored", 0, rows("t_HistoryOrder"));
        DaoFactory.getOrderDB().getDatabase(0).execSQL(
                "insert into t_HistoryOrder (tradeId,isQuery,order_time,ext_info) values (?,0,?,?)",
                new Object[] {"T7", "20261216120000", "plain"});
        ServiceController<SDKService> service = Robolectric.buildService(SDKService.class).create();
        // A done check that is always false makes runFor take all 12 steps, three seconds of
        // looper time, before the requests are examined.
        runFor(3, () -> false);
        for (java.util.Map<String, String> request : server.requests) {
            assertFalse("a stored row cannot be decoded, so it is not queried again",
                    "cn.uc.paysdk.order.query".equals(request.get("service")));
        }
        service.destroy();
    }

    @Test
    public void logUploadLoopSendsPendingRowsAndPutsBackFailures() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The first record holds "A1%3D", and the server must see "A1=", so stored text is
        // URL-decoded before upload.
        LogDao.insertBSLogRecord(context, "A1%3D", "1");
        LogDao.insertBSLogRecord(context, "B2", "2");
        ServiceController<SDKService> service = Robolectric.buildService(SDKService.class).create();
        runFor(8, () -> !server.logs().isEmpty());
        assertEquals("A1=", server.logs().get(0).getString(0));
        assertEquals("B2", server.logs().get(0).getString(1));
        runFor(2, () -> false);
        // After two more seconds, the rows already sent must no longer come back as pending.
        assertTrue("uploaded rows are flagged", LogDao.queryLogs(context, 10).isEmpty());
        LogDao.insertBSLogRecord(context, "C3", "1");
        // A 500 status for eight seconds makes each upload of C3 fail; once httpStatus is reset to
        // 0, the row must come back in the next batch.
        server.httpStatus = 500;
        runFor(8, () -> false);
        server.httpStatus = 0;
        runFor(8, () -> server.logs().size() >= 2);
        assertEquals("the failed row is sent again", "C3", server.logs().get(1).getString(0));
        service.destroy();
    }
}
