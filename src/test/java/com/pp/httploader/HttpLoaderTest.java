/*
 * Drives PPHttpLoader against a local ApiServer, covering asynchronous and synchronous sends,
 * error mapping, disk caching, pre-load and cancelled results served from memory, thread-pool
 * sizing and temp-file naming. JsonRequest is the handler under test: it adds its query as the q
 * argument, posts {"data": args} and turns the server's state code into a result or an error
 * object. Result records what the loader calls back and on which thread, and its await() idles the
 * main looper until something arrives. setUp makes a new server, clears the CacheDbHelper
 * singleton by reflection and re-initialises the loader before each test.
 */
package com.pp.httploader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pp.httploader.async.TaskExecutor;
import com.pp.httploader.cache.CacheDbHelper;
import com.pp.httploader.data.PPHttpBaseData;
import com.pp.httploader.data.PPHttpErrorData;
import com.pp.httploader.data.PPHttpResultData;
import com.pp.httploader.handler.PPBaseDataHandler;
import com.pp.httploader.task.LoadTask;
import com.pp.httploader.util.DataUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class HttpLoaderTest {
    private ApiServer server;

    /** A caller's request: posts {"data": args} and reads the server's envelope. */
    static class JsonRequest extends PPBaseDataHandler {
        final String url;
        final String query;
        final long cacheTime;
        final boolean preLoad;

        JsonRequest(String url, String query, long cacheTime, boolean preLoad) {
            this.url = url;
            this.query = query;
            this.cacheTime = cacheTime;
            this.preLoad = preLoad;
        }

        /**
         * As the tests use them, a cacheTime of 0 expects every send to reach the server, and
         * preLoad marks a request whose result later sends can take from memory.
         */
        @Override
        protected void initLoadInfo(LoadInfo info) {
            info.addRequestArg("q", query);
            info.cacheTime = cacheTime;
            info.preLoad = preLoad;
        }

        @Override
        public String getHttpRequestUrl() {
            return url;
        }

        @Override
        public byte[] getRequestBytes() {
            // With one argument q="a" the body is {"data":{"q":"a"}}, which is what the
            // server-side assertion reads back.
            return ("{\"data\":" + new JSONObject(getLoadInfo().getRequestArgs()) + "}").getBytes(StandardCharsets.UTF_8);
        }

        /**
         * Any state code other than ApiServer.OK becomes an error carrying that code and the tips
         * text. A body that is not JSON, or that lacks state, code or tips, makes the catch return
         * ERROR_UNKNOWN.
         */
        @Override
        public PPHttpBaseData setResponseBytes(byte[] raw) {
            try {
                JSONObject state = new JSONObject(new String(raw, StandardCharsets.UTF_8)).getJSONObject("state");
                if (state.getInt("code") != ApiServer.OK) {
                    return new PPHttpErrorData(state.getInt("code"), state.getString("tips"));
                }
                return new PPHttpResultData();
            } catch (Exception e) {
                return new PPHttpErrorData(HttpConstants.ERROR_UNKNOWN);
            }
        }
    }

    /**
     * thread lets a test tell a callback run on the main looper from one run on the calling
     * thread.
     */
    static class Result implements LoadCallback {
        volatile PPHttpBaseData data;
        volatile Thread thread;

        @Override
        public boolean onHttpResult(PPBaseDataHandler handler, PPHttpResultData result) {
            thread = Thread.currentThread();
            data = result;
            return true;
        }

        @Override
        public boolean onHttpError(PPBaseDataHandler handler, PPHttpErrorData error) {
            thread = Thread.currentThread();
            data = error;
            return true;
        }

        /**
         * Idles the main looper up to 200 times with 25 ms sleeps, about 5 seconds in all, and
         * returns null if nothing arrived.
         */
        PPHttpBaseData await() throws InterruptedException {
            for (int i = 0; i < 200 && data == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
            return data;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        // Clearing the static instance forces a new cache helper for this test.
        ReflectionHelpers.setStaticField(CacheDbHelper.class, "instance", null);
        LoadTask.runInBackground();
        PPHttpLoader.initHttpLoader(RuntimeEnvironment.getApplication(), false);
    }

    /**
     * Every request posts to the same /api/test path, so server.requests counts them all together.
     */
    private JsonRequest request(String query, long cacheTime) {
        return new JsonRequest(server.url() + "/api/test", query, cacheTime, false);
    }

    /**
     * The callback must run on the main looper's thread, and the server must have received q
     * exactly as sent.
     */
    @Test
    public void asyncRequestReachesServerAndAnswersOnMainThread() throws Exception {
        Result result = new Result();
        PPHttpLoader.getInstance().sendHttpRequest(request("a", 0), result);
        assertTrue(result.await() instanceof PPHttpResultData);
        assertEquals(Looper.getMainLooper().getThread(), result.thread);
        assertEquals("a", server.requests("/api/test").get(0).getJSONObject("data").getString("q"));
    }

    @Test
    public void errorsReachTheCallback() throws Exception {
        // The test expects this code to come back unchanged as the callback's errCode.
        server.stateCode = 5000001;
        Result stateError = new Result();
        PPHttpLoader.getInstance().sendHttpRequest(request("b", 0), stateError);
        assertEquals(5000001, ((PPHttpErrorData) stateError.await()).errCode);
        // With HTTP status 500 the error must be ERROR_IO. Three requests in total means one for
        // the first send plus two for this failing one.
        server.httpStatus = 500;
        Result httpError = new Result();
        PPHttpLoader.getInstance().sendHttpRequest(request("c", 0), httpError);
        assertEquals(HttpConstants.ERROR_IO, ((PPHttpErrorData) httpError.await()).errCode);
        assertEquals("tried twice", 3, server.requests("/api/test").size());
    }

    /**
     * No waiting is needed: the result must be delivered on the calling thread before
     * sendHttpRequestSync returns.
     */
    @Test
    public void syncRequestAnswersBeforeReturning() throws Exception {
        Result result = new Result();
        PPHttpLoader.getInstance().sendHttpRequestSync(request("d", 0), result);
        assertTrue(result.data instanceof PPHttpResultData);
        assertEquals(Thread.currentThread(), result.thread);
    }

    /**
     * With a cache time of 60000 the second identical send is answered from disk, with no request
     * and a pp_http_db database on disk. With a cache time of 1 the 20 ms sleep outlasts it, so
     * the repeat goes to the server again: 1 + 2 = 3 requests.
     */
    @Test
    public void diskCacheAnswersUntilExpiry() throws Exception {
        Result first = new Result();
        PPHttpLoader.getInstance().sendHttpRequestSync(request("e", 60000), first);
        Result second = new Result();
        PPHttpLoader.getInstance().sendHttpRequestSync(request("e", 60000), second);
        assertTrue(second.data instanceof PPHttpResultData);
        assertEquals(1, server.requests("/api/test").size());
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("pp_http_db").exists());
        PPHttpLoader.getInstance().sendHttpRequestSync(request("f", 1), new Result());
        Thread.sleep(20);
        PPHttpLoader.getInstance().sendHttpRequestSync(request("f", 1), new Result());
        assertEquals("expired entry fetched again", 3, server.requests("/api/test").size());
    }

    @Test
    public void preLoadAndCancelledResultsServeFromMemory() throws Exception {
        // A pre-load with no callback fetches once, and the following normal send with the same
        // query must be answered without a second request.
        PPHttpLoader.getInstance().sendHttpRequestSync(new JsonRequest(server.url() + "/api/test", "g", 0, true), null);
        Result fromPreLoad = new Result();
        PPHttpLoader.getInstance().sendHttpRequestSync(request("g", 0), fromPreLoad);
        assertTrue(fromPreLoad.data instanceof PPHttpResultData);
        assertEquals(1, server.requests("/api/test").size());

        Result cancelled = new Result();
        TaskInfo task = PPHttpLoader.getInstance().sendHttpRequest(request("h", 0), cancelled);
        // Waits until the server has seen this request, then sleeps so the response can come back
        // before cancel. The cancelled callback must stay empty, yet a later send of the same
        // query is served without a third request.
        for (int i = 0; i < 100 && server.requests("/api/test").size() < 2; i++) {
            Thread.sleep(25);
        }
        Thread.sleep(200);
        task.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("a cancelled task does not call back", cancelled.data);
        Result kept = new Result();
        PPHttpLoader.getInstance().sendHttpRequestSync(request("h", 0), kept);
        assertTrue(kept.data instanceof PPHttpResultData);
        assertEquals(2, server.requests("/api/test").size());

        Result dropped = new Result();
        // Calls LoadTask.runInBackground while the body is being built, the case the assertion
        // message names as a pre-load dropped from memory during loading; the callback must still
        // get a result.
        PPHttpLoader.getInstance().sendHttpRequestSync(new JsonRequest(server.url() + "/api/test", "i", 0, true) {
            @Override
            public byte[] getRequestBytes() {
                LoadTask.runInBackground();
                return super.getRequestBytes();
            }
        }, dropped);
        assertTrue("a pre-load dropped from memory while loading still answers", dropped.data instanceof PPHttpResultData);
    }

    @Test
    public void poolsGrowPastTheirFirstSize() {
        // Both executors are shrunk to one thread first, so the assertion shows that configure(4,
        // 10) raises the core size rather than finding it already at 4.
        ThreadPoolExecutor[] pools = {TaskExecutor.getInstance(), com.pp.statlogger.executor.TaskExecutor.getInstance()};
        for (ThreadPoolExecutor pool : pools) {
            pool.setCorePoolSize(1);
            pool.setMaximumPoolSize(1);
        }
        TaskExecutor.configure(4, 10);
        com.pp.statlogger.executor.TaskExecutor.configure(4, 10);
        for (ThreadPoolExecutor pool : pools) {
            assertEquals(4, pool.getCorePoolSize());
        }
    }

    @Test
    public void tempSuffixRoundTripsShortFiles() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "short.bin");
        Files.write(file.toPath(), "12345".getBytes(StandardCharsets.UTF_8));
        File temp = DataUtil.addTempSuffix(file);
        assertEquals(file.getPath() + DataUtil.TEMP_SUFFIX, temp.getPath());
        assertEquals("12345", new String(Files.readAllBytes(DataUtil.restoreFromTemp(temp).toPath()), StandardCharsets.UTF_8));
    }
}
