package com.pp.galbera;

import android.app.Application;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;

import com.pp.galbera.interfaces.PPIHostInteraction;
import com.pp.galbera.interfaces.PPISdkConfig;
import com.pp.galbera.interfaces.PPISdkProxy;
import com.pp.galbera.proxy.PPProxyApplication;

/**
 * The plugin framework's entry: the host's SDK proxy, configuration and services, set once at
 * start.
 */
public final class PPGalbeRa {
    public static boolean DEBUG = false;
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    private static PPISdkProxy sSdkProxy;
    private static PPISdkConfig sSdkConfig;
    private static PPIHostInteraction sHostInteraction;

    public static void initGalbeRa(Application app, boolean debug, PPISdkProxy sdkProxy, PPISdkConfig sdkConfig,
            PPIHostInteraction hostInteraction) {
        DEBUG = debug;
        sSdkProxy = sdkProxy;
        sSdkConfig = sdkConfig;
        sHostInteraction = hostInteraction;
        PPProxyApplication.setHostContext(app);
    }

    /** Runs on the main thread, after what is queued there. */
    public static void runDelay(Runnable runnable) {
        sMainHandler.post(runnable);
    }

    public static PPISdkProxy getSdkProxy() {
        return sSdkProxy;
    }

    public static PPISdkConfig getSdkConfig() {
        return sSdkConfig;
    }

    public static PPIHostInteraction getHostInteraction() {
        return sHostInteraction;
    }

    /**
     * @return the host's id of the same type and name as the plugin's resource id, or the id as it
     * is when the host has none
     */
    public static int getIdentifier(Resources pluginRes, int id) {
        try {
            Resources hostRes = PPProxyApplication.getHostContext().getResources();
            int hostId = hostRes.getIdentifier(pluginRes.getResourceEntryName(id), pluginRes.getResourceTypeName(id),
                    PPProxyApplication.getHostContext().getPackageName());
            return hostId != 0 ? hostId : id;
        } catch (Resources.NotFoundException e) {
            return id;
        }
    }
}
