/*
 * Runs a plugin package through the host's proxy components under Robolectric and checks that each
 * plugin activity, service, intent service and receiver is reached through its proxy class. setUp
 * calls PluginFrameworkTest.servePlugin with the test application and clears
 * BrandPubApplication.EVENTS, which the plugin classes append to and the tests compare in order.
 * load() asks PPPluginManager for the package and polls until the Loader records a success or a
 * failure. The returned PPIPluginIntent and PPPluginLoadInfo then feed ProxyIntentResolver,
 * PPPluginPendingIntent and the proxy services, and nextActivity() reads started intents back one
 * at a time in the order they were issued.
 */
package com.pp.galbera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.widget.TextView;

import com.pp.brandpub.BrandPubApplication;
import com.pp.brandpub.BrandPubIntentService;
import com.pp.brandpub.BrandPubService;
import com.pp.galbera.api.PPPluginManager;
import com.pp.galbera.api.ProxyIntentResolver;
import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.interfaces.PPIPluginIntent;
import com.pp.galbera.interfaces.PPIPluginLoader;
import com.pp.galbera.proxy.PPPluginPendingIntent;
import com.pp.galbera.proxy.PPPluginService;
import com.pp.galbera.proxy.PPProxyLoadService;
import com.pp.galbera.proxy.PPProxyReceiver;
import com.pp.galbera.proxy.aidl.PPIProxyService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;


/** The host's proxies run the stand-in plugin's activity, services and receiver. */
@RunWith(RobolectricTestRunner.class)
public class ProxyComponentsTest {
    /**
     * Used both as the package name passed to the manager and as the prefix of the service-map key
     * built in the service test.
     */
    static final String BRANDPUB = "com.pp.brandpub";
    private Application app;

    /**
     * Records whichever manager callback arrives; the fields are volatile so writes made by the
     * callback are visible to the polling loops on the test thread, whichever thread delivers
     * them.
     */
    static class Loader implements PPIPluginLoader {
        volatile PPIPluginIntent intent;
        volatile PPPluginLoadInfo info;
        /**
         * Boxed so that null means no failure yet; load() stops waiting on either a non-null
         * intent or a non-null code.
         */
        volatile Integer failed;

        @Override
        public void onPluginLoadSuccessed(PPIPluginIntent intent, PPPluginLoadInfo info) {
            this.intent = intent;
            this.info = info;
        }

        @Override
        public void onPluginLoadFailed(int errCode) {
            failed = errCode;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        PluginFrameworkTest.servePlugin(app);
        BrandPubApplication.EVENTS.clear();
    }

    /**
     * Returns the loader even on failure or timeout, so a caller that reads intent or info gets
     * null and fails at that point rather than here.
     */
    private Loader load() throws InterruptedException {
        Loader loader = new Loader();
        PPPluginManager.getInstance().loadPlugin(app, BRANDPUB, loader);
        PluginFrameworkTest.runUntil(20, () -> loader.intent != null || loader.failed != null);
        return loader;
    }

    /**
     * Each round idles the main looper so posted start calls run, then takes one started intent;
     * 200 rounds with 25 ms sleeps wait about 5 seconds before returning null.
     * getNextStartedActivity removes the intent it returns, so successive calls yield successive
     * starts.
     */
    private Intent nextActivity() throws InterruptedException {
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedActivity();
            Thread.sleep(25);
        }
        return next;
    }

    /**
     * The component names the plugin class under the host's package; the resolver and the plugin
     * intent are expected to rewrite it to a proxy class.
     */
    private static Intent toPlugin(String className) {
        return new Intent().setComponent(new ComponentName(RuntimeEnvironment.getApplication(), className));
    }

    /**
     * Opens the plugin activity from a game activity through loadPluginActivity: the first start
     * must be the load screen, and setting up that screen with its intent must issue a second
     * start aimed at the proxy activity, carrying the plugin class in sdk_cls. The proxy activity
     * is then built to check that the plugin's page is what it shows.
     */
    @Test
    public void pluginActivityOpensThroughTheLoadScreenAndTheProxy() throws Exception {
        Activity game = Robolectric.setupActivity(Activity.class);
        PPPluginManager.getInstance().loadPluginActivity(game, BRANDPUB, "com.pp.brandpub.BrandPubActivity",
                galbera.ps.local.PPProxyActivity.class, null);
        Intent loading = nextActivity();
        assertEquals("galbera.ps.local.PPProxyLoadActivity", loading.getComponent().getClassName());
        // Setting up the load activity is what issues the second start; without it the next
        // nextActivity call would time out and return null.
        Robolectric.buildActivity(galbera.ps.local.PPProxyLoadActivity.class, loading).setup();
        Intent proxied = nextActivity();
        assertEquals("galbera.ps.local.PPProxyActivity", proxied.getComponent().getClassName());
        assertEquals("com.pp.brandpub.BrandPubActivity", proxied.getStringExtra("sdk_cls"));
        galbera.ps.local.PPProxyActivity shown = Robolectric.buildActivity(galbera.ps.local.PPProxyActivity.class, proxied).setup().get();
        // The plugin's content is expected as the first child of the content frame, a TextView
        // holding the expected page text.
        TextView page = (TextView) ((android.view.ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("品牌活动", page.getText().toString());

        // The same package loaded through load() must also route its launch activity through the
        // proxy, with the plugin class again in sdk_cls.
        Loader loaded = load();
        loaded.intent.startLaunchActivity(game, Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent launch = nextActivity();
        assertEquals("galbera.ps.local.PPProxyActivity", launch.getComponent().getClassName());
        assertEquals("com.pp.brandpub.BrandPubActivity", launch.getStringExtra("sdk_cls"));
        // An explicit intent naming the plugin class is rewritten too, and the package name
        // travels in the sdk_pkg extra.
        loaded.intent.startActivity(game, toPlugin("com.pp.brandpub.BrandPubActivity"));
        assertEquals(BRANDPUB, nextActivity().getStringExtra("sdk_pkg"));
    }

    /**
     * The resolver rewrites a plugin service intent to PPProxyService, startCommand starts the
     * plugin service, the PPIProxyService stub hands out its binder, and an intent carrying
     * sdk_stop_service stops it. EVENTS must then hold exactly the start and stop entries, in that
     * order.
     */
    @Test
    public void pluginServiceStartsBindsAndStops() throws Exception {
        PPPluginLoadInfo info = load().info;
        Intent start = toPlugin("com.pp.brandpub.BrandPubService");
        assertTrue(ProxyIntentResolver.resolveProxyComponent(info, start));
        assertEquals("galbera.ps.local.PPProxyService", start.getComponent().getClassName());
        ServiceController<galbera.ps.local.PPProxyService> proxy = Robolectric.buildService(galbera.ps.local.PPProxyService.class, start)
                .create().startCommand(0, 1);
        PPIProxyService stub = PPIProxyService.Stub.asInterface(proxy.get().onBind(start));
        IBinder binder = stub.getIPluginBinder(start);
        // The plugin service's binder is told apart by its interface descriptor, which is expected
        // to equal the plugin class name.
        assertEquals("com.pp.brandpub.BrandPubService", binder.getInterfaceDescriptor());
        Intent stop = new Intent(start).putExtra("sdk_stop_service", true);
        proxy.get().onStartCommand(stop, 0, 2);
        assertEquals(Arrays.asList("service started", "service stopped"), BrandPubApplication.EVENTS);

        // Read by reflection; its key is the package, an underscore and the service class, as
        // built on the next line.
        Map services = ReflectionHelpers.getField(proxy.get(), "mServiceMap");
        String key = BRANDPUB + "_com.pp.brandpub.BrandPubService";
        // Binding again after the stop puts a new instance in the map, one that was bound but
        // never started.
        stub.getIPluginBinder(start);
        Object bound = services.get(key);
        // Unbinding a service that was never started ends it, so the next bind must store a
        // different object under the same key.
        stub.unbindPluginService(start);
        stub.getIPluginBinder(start);
        assertNotSame("a bound-only service ends with its unbind and is made anew", bound, services.get(key));
        ((PPPluginService) services.get(key)).stopSelfProxy();
        assertFalse("it stops itself alone", services.containsKey(key) || shadowOf(proxy.get()).isStoppedBySelf());
        // A null intent must be accepted by onStartCommand; the test passes as long as the call
        // returns without throwing.
        proxy.get().onStartCommand(null, 0, 3);
    }

    /**
     * Plugin service classes built directly, without a proxy, must still supply resources, an
     * application context, assets and a class loader.
     */
    @Test
    public void pluginServicesRunOnTheirOwnWithTheFrameworksValues() {
        BrandPubIntentService intentService = Robolectric.buildService(BrandPubIntentService.class).create().get();
        assertNotNull(intentService.getResources());
        assertNotNull(intentService.getApplicationContext());
        BrandPubService service = Robolectric.buildService(BrandPubService.class).create().get();
        assertNotNull(service.getAssets());
        assertNotNull(service.getClassLoader());
    }

    /**
     * The REFRESH action must survive the rewrite to the proxy intent service. EVENTS is polled
     * because the handling may finish after startCommand returns.
     */
    @Test
    public void pluginIntentServiceHandlesItsIntent() throws Exception {
        PPPluginLoadInfo info = load().info;
        Intent work = toPlugin("com.pp.brandpub.BrandPubIntentService").setAction("REFRESH");
        ProxyIntentResolver.resolveProxyComponent(info, work);
        assertEquals("galbera.ps.local.PPProxyIntentService", work.getComponent().getClassName());
        Robolectric.buildService(galbera.ps.local.PPProxyIntentService.class, work).create().startCommand(0, 1);
        PluginFrameworkTest.runUntil(5, () -> !BrandPubApplication.EVENTS.isEmpty());
        assertEquals(Collections.singletonList("intent REFRESH"), BrandPubApplication.EVENTS);
    }

    /** A host that binds the plugin's receiver to an action. */
    public static class ActionReceiver extends galbera.ps.local.PPProxyReceiver {
        /**
         * The outer map is keyed by plugin package, and its value fills a map from receiver class
         * name to a PPIReceiverActInit. That object adds the actions bound to the class, here the
         * REFRESH action, and answers true to autoLoadIfNeed.
         */
        @Override
        protected void initBindReceivers(Map receivers) {
            receivers.put(BRANDPUB, (PPProxyReceiver.PPIReceiverClsInit) classes -> classes.put(
                    "com.pp.brandpub.BrandPubReceiver", new PPProxyReceiver.PPIReceiverActInit() {
                        @Override
                        public void initBindActions(Set actions) {
                            actions.add("com.pp.brandpub.REFRESH");
                        }

                        @Override
                        public boolean autoLoadIfNeed() {
                            return true;
                        }
                    }));
        }
    }

    /**
     * Two paths reach the plugin receiver: an explicit intent rewritten to the proxy receiver, and
     * an implicit action matched through ActionReceiver's binding. Both onReceive calls are made
     * directly, and EVENTS must list them in call order once both have arrived.
     */
    @Test
    public void broadcastsReachThePluginReceiver() throws Exception {
        PPPluginLoadInfo info = load().info;
        Intent explicit = toPlugin("com.pp.brandpub.BrandPubReceiver").setAction("SHOW");
        ProxyIntentResolver.resolveProxyComponent(info, explicit);
        assertEquals("galbera.ps.local.PPProxyReceiver", explicit.getComponent().getClassName());
        new galbera.ps.local.PPProxyReceiver().onReceive(app, explicit);
        new ActionReceiver().onReceive(app, new Intent("com.pp.brandpub.REFRESH"));
        PluginFrameworkTest.runUntil(5, () -> BrandPubApplication.EVENTS.size() >= 2);
        assertEquals(Arrays.asList("broadcast SHOW", "broadcast com.pp.brandpub.REFRESH"), BrandPubApplication.EVENTS);
    }

    /** A loading service in another process, as a host would declare it. */
    public static class RemoteLoadService extends PPProxyLoadService {
    }

    /**
     * The load service's binder is registered with the shadow application so that binding to
     * RemoteLoadService connects to it within this process. The loader must receive a plugin
     * intent but no load info, and that intent must still send plugin starts to the proxy
     * activity.
     */
    @Test
    public void remoteLoadGoesThroughTheLoadService() throws Exception {
        IBinder binder = Robolectric.buildService(RemoteLoadService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, RemoteLoadService.class), binder);
        Loader remote = new Loader();
        PPPluginManager.getInstance().loadPlugin(app, RemoteLoadService.class, BRANDPUB, remote);
        PluginFrameworkTest.runUntil(20, () -> remote.intent != null || remote.failed != null);
        assertNotNull(remote.intent);
        assertEquals("loaded in the other process", null, remote.info);
        remote.intent.startActivity(app, toPlugin("com.pp.brandpub.BrandPubActivity"));
        Intent started = nextActivity();
        assertEquals("galbera.ps.local.PPProxyActivity", started.getComponent().getClassName());
    }

    /**
     * PPPluginPendingIntent must wrap a plugin activity intent that is already rewritten to the
     * proxy activity, as read back from the shadow's saved intent. onLowMemory on the host
     * application must reach the plugin application, which records the event.
     */
    @Test
    public void pluginHelpersAndHostEvents() throws Exception {
        PPPluginLoadInfo info = load().info;
        PendingIntent pending = PPPluginPendingIntent.getActivity(info.application, 1, toPlugin("com.pp.brandpub.BrandPubActivity"), PendingIntent.FLAG_IMMUTABLE);
        assertEquals("galbera.ps.local.PPProxyActivity", shadowOf(pending).getSavedIntent().getComponent().getClassName());
        app.onLowMemory();
        assertTrue(BrandPubApplication.EVENTS.contains("app low memory"));
    }
}
