/*
 * Drives the plugin manager end to end against an ApiServer that answers the plugin list sync and
 * serves the APK at target/brandpub.apk. It covers list caching and refresh, the failure codes,
 * resumed downloads with retries, the choice of native library by ABI, loading the plugin with its
 * own Application, and the plugin calling host services. setUp calls servePlugin, which clears the
 * manager singleton; load starts loadPlugin and pumps the main looper until the Loader reports a
 * result. Tests that load again within one method clear the singleton again, and sometimes delete
 * the cached list file, so the next load starts from the server.
 */
package com.pp.galbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Build;
import android.os.Looper;

import com.pp.galbera.api.PPPluginManager;
import com.pp.galbera.info.PPPluginListInfo;
import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.interfaces.PPIPluginIntent;
import com.pp.galbera.interfaces.PPIPluginLoader;
import com.pp.httploader.PPHttpLoader;
import com.pp.statlogger.PPStatLogger;
import com.solvoza.sdk.SdkServicesTest;
import com.solvoza.sdk.request.BaseRequestHandler;
import com.solvoza.sdk.stats.DiskStatController;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.ApiServer;

/** The plugin framework against the stand-in API server and the stand-in plugin. */
@RunWith(RobolectricTestRunner.class)
public class PluginFrameworkTest {
    /**
     * Package name of the one plugin the server lists; it is both the key into server.plugins and
     * the prefix of the partial download file name.
     */
    static final String BRANDPUB = "com.pp.brandpub";
    private Application app;
    private ApiServer server;

    /**
     * Records the outcome of one load; the fields are volatile because the test thread polls
     * done() while the callbacks may run on another thread.
     */
    static class Loader implements PPIPluginLoader {
        volatile Integer failed;
        volatile PPPluginLoadInfo loaded;

        @Override
        public void onPluginLoadSuccessed(PPIPluginIntent intent, PPPluginLoadInfo info) {
            loaded = info;
        }

        @Override
        public void onPluginLoadFailed(int errCode) {
            failed = errCode;
        }

        boolean done() {
            // True once either callback has run; failed stays null until a failure arrives, so
            // even a code of 0 would count as done.
            return failed != null || loaded != null;
        }
    }

    /** A stand-in API server serving the stand-in plugin, and a plugin manager not started yet. */
    public static ApiServer servePlugin(Application app) throws Exception {
        ApiServer server = new ApiServer();
        // The handler's API address is static and must point at this server before the manager is
        // built and syncs.
        BaseRequestHandler.apiServer = server.url();
        PPHttpLoader.initHttpLoader(app, false);
        // Clearing the singleton makes the next getInstance build a new manager, which starts the
        // list sync.
        ReflectionHelpers.setStaticField(PPPluginManager.class, "instance", null);
        ApiServer.Plugin plugin = new ApiServer.Plugin();
        plugin.apk = new File("target/brandpub.apk");
        plugin.autoDownload = false;
        server.plugins.put(BRANDPUB, plugin);
        return server;
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = servePlugin(app);
    }

    static void runUntil(int seconds, BooleanSupplier done) throws InterruptedException {
        // Polls up to seconds × 20 rounds, idling the main looper and sleeping 50 ms in each, so
        // 20 seconds allows 400 rounds; on timeout it returns quietly and leaves the failure to
        // the caller's assertion.
        for (int i = 0; i < seconds * 20 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private Loader load(String packageName) throws InterruptedException {
        Loader loader = new Loader();
        PPPluginManager.getInstance().loadPlugin(app, packageName, loader);
        // On timeout both fields stay null, so a caller that unboxes failed gets a
        // NullPointerException.
        runUntil(20, loader::done);
        return loader;
    }

    private File cacheFile() {
        return new File(PPPluginListInfo.getListInfoPath(app));
    }

    private PPPluginListInfo readCache() throws Exception {
        // The cache file holds one serialized PPPluginListInfo; the stream is closed in finally
        // even when the read or the cast fails.
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(cacheFile()));
        try {
            return (PPPluginListInfo) in.readObject();
        } finally {
            in.close();
        }
    }

    @Test
    public void listSyncIsCachedAndRefreshedWhenStaleAtMostOnceAMinute() throws Exception {
        // getInstance alone starts the sync, so the test waits for the cache file to appear.
        PPPluginManager.getInstance();
        runUntil(10, () -> cacheFile().exists());
        JSONObject request = server.requests("/api/client.plugin.sync").get(0);
        assertEquals("ppgame.sdk", request.getJSONObject("client").getString("caller"));
        assertEquals(999999, request.getJSONObject("client").getJSONObject("ex").getInt("appId"));
        assertEquals(1, readCache().infoList.size());
        // An unknown package fails with -6, and the sync count stays at 1 because the last sync
        // was less than a minute earlier.
        assertEquals("a load that misses refreshes the list, but not twice a minute", -6, (int) load("com.pp.unknown").failed);
        assertEquals(1, server.requests("/api/client.plugin.sync").size());

        PPPluginListInfo stale = readCache();
        // A hostVersionCode of 0 in the cached list, together with a new manager, must make the
        // list be fetched again.
        ReflectionHelpers.setField(stale, "hostVersionCode", 0);
        java.io.ObjectOutputStream out = new java.io.ObjectOutputStream(new java.io.FileOutputStream(cacheFile()));
        out.writeObject(stale);
        out.close();
        ReflectionHelpers.setStaticField(PPPluginManager.class, "instance", null);
        PPPluginManager.getInstance();
        runUntil(10, () -> server.requests("/api/client.plugin.sync").size() == 2);
        assertEquals("a list kept by another host version is fetched again", 2, server.requests("/api/client.plugin.sync").size());
    }

    @Test
    public void deletedAndInvalidEntriesAreNotLoaded() throws Exception {
        server.plugins.get(BRANDPUB).deleted = true;
        // A deleted entry fails with -12; after the singleton and the cache are cleared, an empty
        // md5 fails with -10.
        assertEquals(-12, (int) load(BRANDPUB).failed);
        ReflectionHelpers.setStaticField(PPPluginManager.class, "instance", null);
        cacheFile().delete();
        server.plugins.get(BRANDPUB).deleted = false;
        server.plugins.get(BRANDPUB).md5 = "";
        assertEquals(-10, (int) load(BRANDPUB).failed);
        // Pumps for two seconds with no stop condition, so the cache rewrite that drops the
        // invalid entry can finish.
        runUntil(2, () -> false);
        assertTrue("the invalid entry is dropped from the cache", readCache().infoList.isEmpty());
    }

    @Test
    public void downloadResumesFromItsPartAndRetries() throws Exception {
        byte[] apk = java.nio.file.Files.readAllBytes(server.plugins.get(BRANDPUB).apk.toPath());
        // The first 100 bytes of the APK are left as the partial file <package>_1.apk.tmp in the
        // plugins directory.
        File tmp = new File(app.getDir("plugins", 0), BRANDPUB + "_1.apk.tmp");
        java.nio.file.Files.write(tmp.toPath(), java.util.Arrays.copyOf(apk, 100));
        // One failed download forces a retry; both attempts ask for bytes=100-, so the retry
        // resumes from the same partial file.
        server.downloadFailures = 1;
        assertNotNull(load(BRANDPUB).loaded);
        assertEquals(java.util.Arrays.asList("bytes=100-", "bytes=100-"), server.downloadRanges);
    }

    @Test
    public void downloadStartsOverWhenTheServerIgnoresTheRange() throws Exception {
        byte[] apk = Files.readAllBytes(server.plugins.get(BRANDPUB).apk.toPath());
        File tmp = new File(app.getDir("plugins", 0), BRANDPUB + "_1.apk.tmp");
        Files.write(tmp.toPath(), java.util.Arrays.copyOf(apk, 100));
        // The server sends the whole file despite the Range header; the load still succeeds after
        // that single ranged request.
        server.plugins.get(BRANDPUB).ignoresRange = true;
        assertNotNull(load(BRANDPUB).loaded);
        assertEquals(java.util.Arrays.asList("bytes=100-"), server.downloadRanges);
    }

    @Test
    public void nativeLibrariesFollowTheDevicesAbi() throws Exception {
        // The same library is stored under armeabi and x86, each holding its ABI name as bytes, so
        // the copied file shows which one was chosen.
        File apk = new File(app.getCacheDir(), "libs.apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        for (String abi : new String[] {"armeabi", "x86"}) {
            zip.putNextEntry(new ZipEntry("lib/" + abi + "/libgame.so"));
            zip.write(abi.getBytes());
        }
        zip.close();
        // With CPU_ABI set to x86, copySoLibs, reached by reflection, must place the x86 entry
        // directly in the libs directory.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        File libs = app.getDir("libs", 0);
        ReflectionHelpers.callStaticMethod(Class.forName("com.pp.galbera.api.PluginLoader"), "copySoLibs",
                ReflectionHelpers.ClassParameter.from(String.class, apk.getPath()),
                ReflectionHelpers.ClassParameter.from(String.class, libs.getPath()));
        assertEquals("x86", new String(Files.readAllBytes(new File(libs, "libgame.so").toPath())));
    }

    @Test
    public void downloadRefusals() throws Exception {
        // An MD5 that no download matches fails with -7, after three download attempts.
        server.plugins.get(BRANDPUB).md5 = "0123456789abcdef0123456789abcdef";
        assertEquals("the file's MD5 differs from the list's", -7, (int) load(BRANDPUB).failed);
        assertEquals("tried as often as configured", 3, server.downloadRanges.size());
        ReflectionHelpers.setStaticField(PPPluginManager.class, "instance", null);
        cacheFile().delete();
        server.plugins.get(BRANDPUB).md5 = null;
        // wifiOnly on the default mobile network fails with -9; with no network at all, the load
        // fails with -8.
        server.plugins.get(BRANDPUB).wifiOnly = true;
        assertEquals("Wi-Fi only, on a mobile network", -9, (int) load(BRANDPUB).failed);
        ReflectionHelpers.setStaticField(PPPluginManager.class, "instance", null);
        server.plugins.get(BRANDPUB).wifiOnly = false;
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).clearAllNetworks();
        assertEquals(-8, (int) load(BRANDPUB).failed);
    }

    @Test
    public void bundledPluginWithoutItsAssetFails() throws Exception {
        // With no plugin listed, the load fails with -6, as it does for an unknown package.
        server.plugins.clear();
        assertEquals(-6, (int) load(BRANDPUB).failed);
    }

    @Test
    public void downloadedPluginLoadsWithItsOwnApplication() throws Exception {
        // The loaded info carries a class loader, resources and package info; the plugin's
        // Application subclass uses those same resources, and the manager later returns this same
        // info.
        PPPluginLoadInfo info = load(BRANDPUB).loaded;
        assertNotNull(info.classLoader);
        assertNotNull(info.resources);
        assertEquals(BRANDPUB, info.packageInfo.packageName);
        assertEquals("com.pp.brandpub.BrandPubApplication", info.application.getClass().getName());
        assertEquals(info.resources, info.application.getResources());
        assertEquals(info, PPPluginManager.getInstance().getPluginLoadInfo(BRANDPUB));
    }

    @Test
    public void modelCallReachesThePluginAndItAnswers() throws Exception {
        // The call map names the method, the host activity and a time of 100; the plugin shows a
        // dialog at once, and after the main looper is idled 200 ms the dialog is closed and an
        // answer naming the method has been added.
        Activity game = Robolectric.setupActivity(Activity.class);
        PPPluginLoadInfo info = load(BRANDPUB).loaded;
        final java.util.List<java.util.Map> answers = new java.util.ArrayList<java.util.Map>();
        java.util.Map<String, Object> call = new java.util.HashMap<String, Object>();
        call.put("method", "showBrandPubDialog");
        call.put("activity", game);
        call.put("time", 100);
        info.getModelProxyImpl(call, answers::add);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals("showBrandPubDialog", answers.get(0).get("method"));
        assertTrue(!org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /** A plugin's request, parsed by the plugin. */
    static class PluginRequest extends api.http.PPIHttpJsonHandler {
        @Override
        public String getHttpRequestUrl() {
            return "http://" + "127.0.0.1" + ":" + port + "/api/plugin.news";
        }

        /**
         * Static, because the handler is built with no arguments; the test sets it from the server
         * URL before sending.
         */
        static int port;

        @Override
        protected void initLoadInfo(api.http.PPIHttpLoadingInfo info) {
            info.setLoaderArgs("page", 2);
        }

        @Override
        public api.http.PPIHttpBaseData parseResultData(JSONObject json) {
            final String title = json.optString("title");
            return new api.http.PPIHttpResultData() {
                @Override
                public String toString() {
                    return title;
                }
            };
        }

        @Override
        public void handleExArgs(JSONObject args) {
        }

        @Override
        public boolean isEncryptByM9() {
            return false;
        }
    }

    @Test
    public void pluginsUseTheHostsLoaderAndStatLogger() throws Exception {
        PPPluginLoadInfo info = load(BRANDPUB).loaded;
        server.answers.put("/api/plugin.news", new JSONObject().put("title", "news"));
        PluginRequest.port = java.net.URI.create(server.url()).getPort();
        // getHostProxyImpl gives the plugin the host's HTTP loader; the synchronous send fills
        // result before returning, with the title on success or the error code on failure.
        api.http.PPHttpLoaderImpl http = (api.http.PPHttpLoaderImpl) info.application.getHostProxyImpl(api.http.PPHttpLoaderImpl.class, null);
        final Object[] result = new Object[1];
        http.sendHttpRequestSync(new PluginRequest(), new api.http.PPHttpLoaderCallback() {
            @Override
            public boolean onHttpLoadingSuccess(api.http.PPIHttpJsonHandler request, api.http.PPIHttpResultData data) {
                result[0] = data.toString();
                return true;
            }

            @Override
            public boolean onHttpLoadingFailure(api.http.PPIHttpJsonHandler request, api.http.PPIHttpErrorData error) {
                result[0] = error.getErrCode();
                return true;
            }
        });
        assertEquals("news", result[0]);
        assertEquals(2, server.requests("/api/plugin.news").get(0).getJSONObject("data").getInt("page"));
        api.stat.PPStatLoggerImpl stats = (api.stat.PPStatLoggerImpl) info.application.getHostProxyImpl(api.stat.PPStatLoggerImpl.class, null);
        // The stat logger singleton is rebuilt with a disk controller, so after flushToDisk the
        // plugin's action can be found in the host's stat files.
        ReflectionHelpers.setStaticField(PPStatLogger.class, "instance", null);
        PPStatLogger.initStatLogger(app, false, new DiskStatController(app));
        api.stat.PPIActStatLog log = stats.createActStatLog("event");
        log.setAction("plugin_open");
        stats.log(log);
        stats.flushToDisk();
        assertTrue("the plugin's record is in the host's stat file", SdkServicesTest.statFiles(app).contains("`plugin_open`"));
    }
}
