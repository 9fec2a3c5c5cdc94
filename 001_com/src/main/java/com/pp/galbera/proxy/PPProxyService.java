/*
 * Hosts plugin service classes inside one Android service, creating each lazily through
 * initPluginService and caching it in mServiceMap under the key package + "_" + class. The target
 * comes from the "sdk_cls" and "sdk_pkg" extras, falling back to getBindClassName and
 * getBindPackageName. By default onBind hands out the mProxyService binder, through which a client
 * fetches a plugin's own binder and later unbinds; when needBindExternal is true, onBind loads the
 * plugin and returns its binder directly. onStartCommand starts or, with "sdk_stop_service", stops
 * a plugin service, and the platform lifecycle callbacks are forwarded to every cached instance.
 */
package com.pp.galbera.proxy;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.IBinder;
import android.text.TextUtils;

import com.pp.galbera.api.PPPluginManager;
import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.interfaces.PPIPluginIntent;
import com.pp.galbera.interfaces.PPIPluginLoader;
import com.pp.galbera.proxy.aidl.PPIProxyService;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * proxy service for all plugins.
 */
public abstract class PPProxyService extends Service {
    /**
     * plugin services keyed by package name and class name.
     */
    private Map mServiceMap;
    /**
     * a fixed proxy service.
     */
    private PPIProxyService.Stub mProxyService = new PPIProxyService.Stub() {
        // Returns null when either name is empty or the plugin is not loaded; otherwise the
        // instance is created if needed and its onBind is called on every request.
        @Override
        public IBinder getIPluginBinder(Intent in) {
            String clsName = getClassName(in);
            String pkgName = getPackageName(in);
            if (!TextUtils.isEmpty(clsName) && !TextUtils.isEmpty(pkgName)) {
                PPPluginService service = initPluginService(pkgName, clsName);
                if (null != service) {
                    return service.onBind(in);
                }
            }
            return null;
        }

        @Override
        public void unbindPluginService(Intent in) {
            String clsName = getClassName(in);
            String pkgName = getPackageName(in);
            if (!TextUtils.isEmpty(clsName) && !TextUtils.isEmpty(pkgName)) {
                PPPluginService service = initPluginService(pkgName, clsName);
                if (null != service) {
                    service.onUnbind(in);
                    // A started plugin service survives its unbind, as a platform service would;
                    // one that was only bound is removed from the cache and destroyed, so a later
                    // bind creates a fresh instance.
                    if (!service.hadCallStarted()) {
                        mServiceMap.remove(pkgName + "_" + clsName);
                        service.onDestroy();
                    }
                }
            }
        }
    };
    /**
     * number of retry bind when target plugin not loaded in current process.
     */
    int bindRetryCnt = 0;

    /**
     * Falls back to the subclass default when the extra is missing or empty; getPackageName does
     * the same for the package.
     */
    final String getClassName(Intent in) {
        String clsName = in.getStringExtra("sdk_cls");
        if (TextUtils.isEmpty(clsName)) {
            clsName = getBindClassName();
        }
        return clsName;
    }

    final String getPackageName(Intent in) {
        String pkgName = in.getStringExtra("sdk_pkg");
        if (TextUtils.isEmpty(pkgName)) {
            pkgName = getBindPackageName();
        }
        return pkgName;
    }

    @Override
    public IBinder onBind(Intent intent) {
        IBinder result = null;
        if (!needBindExternal()) {
            result = mProxyService;
        } else {
            String pkgName = getPackageName(intent);
            String clsName = getClassName(intent);
            if (!TextUtils.isEmpty(clsName) && !TextUtils.isEmpty(pkgName)) {
                int lastRetryCnt = -1;
                // Polls once a second until the plugin is loaded or three loads have failed,
                // blocking the calling thread meanwhile. lastRetryCnt lets a new load start only
                // after a failure has been counted: the first pass requests a load with the count
                // at 0, and a later pass requests again only once the failure callback has raised
                // it to 1, then 2. At 3 the loop ends and binding proceeds, yielding null if the
                // plugin is still not loaded.
                while (bindRetryCnt < 3 && null == PPPluginManager.getInstance().getPluginLoadInfo(pkgName)) {
                    if (bindRetryCnt > lastRetryCnt) {
                        lastRetryCnt = bindRetryCnt;
                        PPPluginManager.getInstance().loadPlugin(getApplicationContext(), pkgName, new PPIPluginLoader() {
                            @Override
                            public void onPluginLoadFailed(int reason) {
                                bindRetryCnt++;
                            }

                            @Override
                            public void onPluginLoadSuccessed(PPIPluginIntent src, PPPluginLoadInfo target) {

                            }
                        });
                    }

                    try {
                        Thread.sleep(1000L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                bindRetryCnt = 0;
                PPPluginService service = initPluginService(pkgName, clsName);
                if (null != service) {
                    result = service.onBind(intent);
                }
            }
        }
        return result;
    }

    /**
     * init or get a plugin service.
     */
    final synchronized PPPluginService initPluginService(String pkgName, String clsName) {
        String key = pkgName + "_" + clsName;
        PPPluginService result = (PPPluginService)mServiceMap.get(key);
        if (null == result) {
            PPPluginLoadInfo loadInfo = PPPluginManager.getInstance().getPluginLoadInfo(pkgName);
            if (null != loadInfo) {
                result = (PPPluginService) loadInfo.loadClass(clsName);
                mServiceMap.put(key, result);
                result.attachPluginLoadInfo(loadInfo);
                result.attachBaseContext(this);
                result.onCreate();
            }
        }
        return result;
    }

    /**
     * whether onBind binds the plugin service directly instead of returning the proxy binder.
     */
    protected boolean needBindExternal() {
        return false;
    }

    /**init plugin service's class name.*/
    protected String getBindClassName() {
        return null;
    }
    /**init plugin service's package name.*/
    protected String getBindPackageName() {
        return null;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // ConcurrentHashMap iteration does not throw if another thread adds or removes services
        // meanwhile.
        Iterator services = mServiceMap.values().iterator();
        while (services.hasNext()) {
            Service s = (Service)services.next();
            s.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mServiceMap = new ConcurrentHashMap();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each cached service is destroyed, but the map is not cleared.
        Iterator services = mServiceMap.values().iterator();
        while (services.hasNext()) {
            Service s = (Service)services.next();
            s.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Iterator services = mServiceMap.values().iterator();
        while (services.hasNext()) {
            Service s = (Service)services.next();
            s.onLowMemory();
        }
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    /**call super's onstartcommand{@link android.app.Service#onStartCommand(android.content.Intent, int, int)}*/
    protected final int callSupserOnStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // The platform passes a null intent when it restarts a sticky service; with no target,
        // only the platform default applies.
        if (intent == null) {
            return callSupserOnStartCommand(intent, flags, startId);
        }
        String clsName = getClassName(intent);
        String pkgName = getPackageName(intent);
        boolean needRemoveServce = intent.getBooleanExtra("sdk_stop_service", false);
        if (!TextUtils.isEmpty(clsName) && !TextUtils.isEmpty(pkgName)) {
            String key = pkgName + "_" + clsName;
            // The stop flag removes and destroys the cached instance without starting anything; a
            // pair with no cached instance is simply ignored.
            if (needRemoveServce) {
                PPPluginService service = (PPPluginService) mServiceMap.remove(key);
                if (null != service) {
                    service.onDestroy();
                }
                return callSupserOnStartCommand(intent, flags, startId);
            }

            PPPluginService service = initPluginService(pkgName, clsName);
            if (null != service) {
                // Marking the instance as started keeps unbindPluginService from destroying it
                // when its last client unbinds.
                service.setHadCallStarted(true);
                return service.onStartCommand(intent, flags, startId);
            }

            // Reached when the plugin is not loaded. After a successful load the whole call is
            // replayed with the same arguments, but its result is lost, because this call has
            // already returned the platform default below; a failed load is ignored.
            PPPluginManager.getInstance().loadPlugin(getApplicationContext(), pkgName, new PPIPluginLoader() {
                @Override
                public void onPluginLoadFailed(int reason) {
                }

                @Override
                public void onPluginLoadSuccessed(PPIPluginIntent src, PPPluginLoadInfo target) {
                    onStartCommand(intent, flags, startId);
                }
            });
        }
        return callSupserOnStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Iterator services = mServiceMap.values().iterator();
        while (services.hasNext()) {
            Service s = (Service)services.next();
            s.onTaskRemoved(rootIntent);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Iterator services = mServiceMap.values().iterator();
        while (services.hasNext()) {
            Service s = (Service)services.next();
            s.onTrimMemory(level);
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**call to stop plugin service from inside.*/
    protected final void stopSelfProxy(String pkgName, String clsName, int startId) {
        if (!TextUtils.isEmpty(clsName) && !TextUtils.isEmpty(pkgName)) {
            String key = pkgName + "_" + clsName;
            PPPluginService service = (PPPluginService) mServiceMap.remove(key);
            if (null != service) {
                service.onDestroy();
            }
        }
    }

    /**call to stop plugin service from inside.*/
    protected final boolean stopSelfResultProxy(String pkgName, String clsName, int startId) {
        if (!TextUtils.isEmpty(clsName) && !TextUtils.isEmpty(pkgName)) {
            String key = pkgName + "_" + clsName;
            PPPluginService service = (PPPluginService) mServiceMap.remove(key);
            if (null != service) {
                service.onDestroy();
                return true;
            }
        }
        return false;
    }
}
