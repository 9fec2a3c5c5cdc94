/*
 * Exercises the pay SDK's library layer under Robolectric: log printing and storage, log and crash
 * upload, the HTTP requester, the two SQLite databases with the log DAO's upload flags, language
 * loading, and the message dialog. Before each test, setUp points AppHolder at the Robolectric
 * application, nulls DaoFactory's static logDB and orderDB fields, and sets the log upload address
 * to a new PayServer whose recorded posts the tests read back. Work posted to the log handler's
 * looper runs only when runLogThread idles it, so tests call it before counting stored rows.
 */
package cn.uc.paysdk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.TextView;

import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.dao.LogDao;
import cn.uc.paysdk.lib.database.DaoFactory;
import cn.uc.paysdk.lib.dialog.MessageDialog;
import cn.uc.paysdk.lib.entity.LogRecord;
import cn.uc.paysdk.lib.http.HttpRequester;
import cn.uc.paysdk.lib.loaders.ResourceLoader;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.prefs.SdkPrefs;
import cn.uc.paysdk.lib.ui.style.LocaleUtils;
import cn.uc.paysdk.lib.utils.CrashReporter;
import cn.uc.paysdk.lib.utils.LogUploader;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.PayServer;

@RunWith(RobolectricTestRunner.class)
public class PayLibTest {
    /**
     * A new instance per test; its logs() list holds each posted log array in arrival order, which
     * the tests index from 0.
     */
    private PayServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        AppHolder.appContext = context;
        // Clearing the static database fields before each test keeps zero-row counts such as those
        // below from depending on an earlier test.
        ReflectionHelpers.setStaticField(DaoFactory.class, "logDB", null);
        ReflectionHelpers.setStaticField(DaoFactory.class, "orderDB", null);
        server = new PayServer();
        // The tests expect posts to arrive at this server even when they pass LogUploader or
        // HttpRequester some other host in the URL.
        SdkPrefs.logServer = server.url();
    }

    private static void runLogThread() throws InterruptedException {
        // Runs the work queued on AppHolder.logHandler's looper before returning, so a row count
        // taken afterwards sees any write that was posted.
        shadowOf(AppHolder.logHandler.getLooper()).idle();
    }

    private static int rows(SQLiteDatabase db, String table) {
        // count(*) always yields exactly one row, so moveToFirst and column 0 need no checks; the
        // table name is joined into the SQL, so it must come from the test itself.
        Cursor cursor = db.rawQuery("select count(*) from " + table, null);
        cursor.moveToFirst();
        int n = cursor.getInt(0);
        cursor.close();
        return n;
    }

    private static boolean printed(String tag, int level) {
        // True only when ShadowLog holds an entry for this tag at exactly the given priority, such
        // as Log.WARN; entries at other levels for the tag do not count.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.type == level) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void logsPrintByLevelAndStoreNothingWithTheBlankKey() throws Exception {
        // With debug mode off, d and i for tag quiet print nothing, while e, w, logActivity and
        // logTyped for tag loud print.
        Logs.setDebugMode(false);
        Logs.d("quiet", "debug");
        Logs.i("quiet", "info");
        Logs.e("loud", "error");
        Logs.w("loud", "warning");
        Logs.logActivity("loud", "opened");
        Logs.logTyped("loud", "NotifyCP", "oid=1");
        assertTrue(ShadowLog.getLogsForTag("quiet").isEmpty());
        // The INFO entry for tag loud can only come from logActivity or logTyped, because i was
        // called only with tag quiet.
        assertTrue(printed("loud", Log.ERROR) && printed("loud", Log.WARN) && printed("loud", Log.INFO));
        Logs.setDebugMode(true);
        Logs.d("quiet", "debug");
        assertTrue(printed("quiet", Log.DEBUG));
        // Debug mode is set through a static method, so it is switched back off here and later
        // calls start from quiet mode.
        Logs.setDebugMode(false);
        // Runs any record store queued on the log thread before counting rows in the business and
        // system log table.
        runLogThread();
        assertEquals("the records need the hidden key to be encoded, so none is stored",
                0, rows(DaoFactory.getLogDB().getDatabase(0), "t_BizAndSysLog"));
    }

    @Test
    public void logUploadPostsTheArrayAndReportsTheAnswer() throws Exception {
        JSONArray logs = new JSONArray().put("A1B2").put("C3D4");
        // The whole array is posted, and the server records it unchanged; a successful answer
        // makes upload return true.
        assertTrue(LogUploader.upload("http://gateway.pay.example/game/psdk/log.htm", logs));
        assertEquals(logs.toString(), server.logs().get(0).toString());
        // With the server answering 500, upload reports false rather than throwing.
        server.httpStatus = 500;
        assertFalse(LogUploader.upload("http://gateway.paycenter.example/game/psdk/log.htm", logs));
    }

    @Test
    public void httpRequesterFormPostsAndReturnsTheBody() throws Exception {
        Map<String, String> form = new HashMap<String, String>();
        // The value contains & and =, so it only reaches the server intact if the form is encoded;
        // reading back a&b=c shows it was.
        form.put("req_data", "[\"a&b=c\"]");
        byte[] body = new HttpRequester().post("http://log.service.example/game/psdk/log.htm", form);
        assertEquals("ok", new String(body, StandardCharsets.UTF_8));
        assertEquals("a&b=c", server.logs().get(0).getString(0));
        // With no active network, post returns null and sets NO_NETWORK without sending anything,
        // which the log count staying at 1 confirms.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        HttpRequester offline = new HttpRequester();
        assertNull(offline.post("http://log.service.example/game/psdk/log.htm", form));
        assertEquals(HttpRequester.NO_NETWORK, offline.getResultCode());
        assertEquals(1, server.logs().size());
    }

    /** Answers one request with the given raw HTTP response, then closes. */
    private static String serveOnce(String response) throws IOException {
        // Port 0 lets the system pick a free port; the socket binds to loopback with a backlog of
        // 1, and the chosen port is read back for the URL.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // Try-with-resources closes both sockets after a single exchange, so every call to
            // serveOnce answers one request only.
            try (ServerSocket s = server; Socket client = s.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                // Reads request lines up to the blank line that ends the headers, and only then
                // writes the given response; any request body is left unread.
                while (!in.readLine().isEmpty()) {
                }
                client.getOutputStream().write(response.getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
            }
        }).start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/page";
    }

    @Test
    public void getKeepsEveryCookieAndReportsABodyCutShort() throws Exception {
        // Two Set-Cookie headers in one response; both must end up in the WebView CookieManager,
        // not only the last one.
        String url = serveOnce("HTTP/1.1 200 OK\r\nSet-Cookie: a=1; Path=/\r\nSet-Cookie: b=2; Path=/\r\n"
                + "Content-Length: 0\r\n\r\n");
        HttpRequester requester = new HttpRequester();
        // Content-Length 0 gives an empty string body and result code 200.
        assertEquals("", requester.get(url, null));
        assertEquals(200, requester.getResultCode());
        String cookies = CookieManager.getInstance().getCookie(url);
        assertTrue(cookies, cookies.contains("a=1") && cookies.contains("b=2"));
        // Declares 50 body bytes but sends none before the socket closes, so reading the body
        // fails; get and getWithRedirect each report ERROR_UNKNOWN.
        String cut = "HTTP/1.1 200 OK\r\nContent-Length: 50\r\n\r\n";
        // Each request needs a fresh serveOnce, since each server answers once.
        requester.get(serveOnce(cut), null);
        assertEquals(HttpRequester.ERROR_UNKNOWN, requester.getResultCode());
        requester.getWithRedirect(serveOnce(cut), null);
        assertEquals(HttpRequester.ERROR_UNKNOWN, requester.getResultCode());
    }

    @Test
    public void databasesCreateTheirTablesAndLogDaoKeepsTheUploadState() {
        // Opening each database creates its tables, so an empty table can be counted before any
        // insert.
        assertEquals(0, rows(DaoFactory.getOrderDB().getDatabase(0), "t_HistoryOrder"));
        SQLiteDatabase logDb = DaoFactory.getLogDB().getDatabase(0);
        assertEquals(0, rows(logDb, "t_CrashLog"));
        for (int i = 0; i < 3; i++) {
            LogDao.insertBSLogRecord(context, "row" + i, "1");
        }
        // queryLogs returns at most the limit, oldest first (row0 first), and marks what it
        // returns as uploading: after 2 of 3 rows are taken, a query with limit 10 sees only the 1
        // left.
        ArrayList<LogRecord> batch = LogDao.queryLogs(context, 2);
        assertEquals("row0", batch.get(0).content);
        assertEquals(2, batch.size());
        assertEquals("the batch is out for upload", 1, LogDao.queryLogs(context, 10).size());
        // resetUploadingLog clears the uploading mark, so all 3 rows are returned again.
        LogDao.resetUploadingLog(context);
        batch = LogDao.queryLogs(context, 10);
        assertEquals(3, batch.size());
        List<LogRecord> first = new ArrayList<LogRecord>(batch.subList(0, 1));
        // Flag 1 marks row0 as uploaded; flag 0 puts row1 and row2 back to pending.
        LogDao.updateLogUploadFlagBatch(context, new ArrayList<LogRecord>(first), 1);
        LogDao.updateLogUploadFlagBatch(context, new ArrayList<LogRecord>(batch.subList(1, 3)), 0);
        // Deletes only the row flagged as uploaded, leaving 2 rows, both of which queryLogs
        // returns.
        LogDao.deleteUpLoadedBizAndSysLog();
        assertEquals(2, rows(logDb, "t_BizAndSysLog"));
        assertEquals(2, LogDao.queryLogs(context, 10).size());
    }

    @Test
    public void languageFollowsTheLocale() throws Exception {
        // The default locale is JVM-wide state, so it is restored in finally even when an
        // assertion fails.
        Locale before = Locale.getDefault();
        try {
            ResourceLoader loader = ResourceLoader.getInstance(context);
            Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
            // loadLanguage is called again after each locale change, because the strings returned
            // by getString follow the last load.
            loader.loadLanguage();
            assertEquals("支付成功", ResourceLoader.getString("PayProResultView.paySuccess"));
            Locale.setDefault(Locale.US);
            // Arabic and Hebrew are reported right-to-left whatever the default locale is.
            assertTrue(LocaleUtils.isRtl(new Locale("ar")) && LocaleUtils.isRtl(new Locale("he")));
            loader.loadLanguage();
            assertEquals("Payment succeeded", ResourceLoader.getString("PayProResultView.paySuccess"));
            Locale.setDefault(new Locale("ar", "EG"));
            // With sdkVersion 2.3.7 the ar_EG locale still yields the English string and no Arabic
            // layout; with 14 it yields the Arabic string and the Arabic layout.
            AppHolder.sdkVersion = "2.3.7";
            loader.loadLanguage();
            assertEquals("old systems cannot lay out Arabic", "Payment succeeded",
                    ResourceLoader.getString("PayProResultView.paySuccess"));
            assertFalse(LocaleUtils.isArabicLayout());
            AppHolder.sdkVersion = "14";
            loader.loadLanguage();
            assertEquals("تم الدفع بنجاح", ResourceLoader.getString("PayProResultView.paySuccess"));
            assertTrue(LocaleUtils.isArabicLayout());
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void messageDialogShowsItsTextsAndItsButtonActs() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // A one-element array lets the lambda record the click, since a captured local must be
        // effectively final.
        final boolean[] acted = new boolean[1];
        MessageDialog.Builder builder = new MessageDialog.Builder(activity, "提示", "余额不足", "知道了", 720,
                () -> acted[0] = true);
        // The title is switched on so its text can be found among the dialog's views.
        builder.setShowTitle(true);
        MessageDialog dialog = builder.create();
        dialog.show();
        List<String> texts = new ArrayList<String>();
        // Walks the dialog's whole view tree, collecting every TextView text and returning the
        // last Button met depth-first.
        Button button = collect(dialog.getWindow().getDecorView(), texts);
        assertTrue(texts.contains("提示") && texts.contains("余额不足"));
        assertEquals("知道了", button.getText().toString());
        // Clicking the button runs the action given to the builder.
        button.performClick();
        assertTrue(acted[0]);
    }

    /**
     * Depth-first walk: a Button is also a TextView, so its label goes into texts as well; a
     * Button found in a later child replaces one found earlier.
     */
    private static Button collect(View view, List<String> texts) {
        Button button = null;
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
            if (view instanceof Button) {
                button = (Button) view;
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = collect(((ViewGroup) view).getChildAt(i), texts);
                button = found != null ? found : button;
            }
        }
        return button;
    }

    @Test
    public void crashReporterInstallsItselfAndUploadsPendingCrashes() throws Exception {
        // The stored crash text is URL-encoded; the upload sends it decoded, so %3D arrives as =
        // and the server sees ENCODED=CRASH.
        LogDao.insertCrashLogRecord(context, "ENCODED%3DCRASH");
        // The constructor installs the reporter as the default handler; the previous handler is
        // saved and put back so later tests don't run with it.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        CrashReporter reporter = new CrashReporter(context);
        assertSame(reporter, Thread.getDefaultUncaughtExceptionHandler());
        Thread.setDefaultUncaughtExceptionHandler(before);
        // Upload happens on another thread, so the test polls every 20 ms, up to 100 times (about
        // 2 seconds), first for the post and then for the crash list to empty.
        for (int i = 0; i < 100 && server.logs().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("ENCODED=CRASH", server.logs().get(0).getString(0));
        for (int i = 0; i < 100 && !LogDao.queryCrashLog(context).isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue("uploaded rows are flagged", LogDao.queryCrashLog(context).isEmpty());
    }
}
