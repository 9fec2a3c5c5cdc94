/*
 * Coordinates plugin loading and plugin-list updates for the host app through one process-wide
 * manager. Load requests run one at a time on loadExecutor. A plugin already on disk is loaded
 * through installedStore. Otherwise a list refresh is queued on updateExecutor, and downloads go
 * through downloader with a PluginFileHandler callback. Results reach callers as tasks posted with
 * PPGalbeRa.runDelay. The shared state is pluginUpdateInfoMap, which stays null until it is built
 * from the cached list file or a saved list, and pluginInternalInfoMap, which is built lazily from
 * the SDK proxy.
 */
package com.pp.galbera.api;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.concurrent.CircularQueue;
import com.pp.galbera.concurrent.SerialExecutor;
import com.pp.galbera.info.PPPluginInternalInfo;
import com.pp.galbera.info.PPPluginListInfo;
import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.info.PPPluginUpdateInfo;
import com.pp.galbera.interfaces.PPIPluginLoader;
import com.pp.galbera.interfaces.PPIPluginUpdate;
import com.pp.galbera.proxy.PPProxyApplication;
import com.pp.galbera.tag.PPPluginLoaderTag;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PPPluginManager implements PPPluginLoaderTag {

    /**
     * Volatile so that the double-checked lock in getInstance hands other threads a fully
     * constructed manager.
     */
    private static volatile PPPluginManager instance;
    /**
     * Two separate serial queues: loads run one at a time here, while list refreshes, removals and
     * list saves run one at a time on updateExecutor, so the two kinds of work never wait behind
     * each other.
     */
    private SerialExecutor loadExecutor = new SerialExecutor();
    private SerialExecutor updateExecutor = new SerialExecutor();

    PluginLoader installedStore;
    RemoteServiceLoader remoteServiceLoader;
    PluginDownloader downloader;
    long lastSyncTime;

    /**
     * Keyed by package name. Null means not yet initialised, which hadInitInfoMapCompleted
     * reports, and cacheUpdateInfo expects it to be non-null.
     */
    Map<String, PPPluginUpdateInfo> pluginUpdateInfoMap;
    /**
     * Maps package name to PPPluginInternalInfo and is filled once by initPluginInternalInfoMap.
     */
    Map pluginInternalInfoMap;
    Context hostContext;
    CircularQueue pendingQueue;

    private PPPluginManager() {
        this.hostContext = PPProxyApplication.getHostContext();
        this.installedStore = new PluginLoader(hostContext);
        this.remoteServiceLoader = new RemoteServiceLoader(hostContext);
        this.downloader = new PluginDownloader(hostContext);
        this.pendingQueue = new CircularQueue();

        // Initialisation is queued first on the serial loadExecutor, so every load submitted
        // afterwards runs only after it finishes.
        this.loadExecutor.execute(new PluginManagerInitTask(this));
    }

    /**
     * Passes the result code and callback to a PluginLoadFailedTask posted through
     * PPGalbeRa.runDelay; nothing is checked here.
     */
    static void notifyLoadResult(Context context, int code, PPIPluginLoader iPluginLoader) {
        PPGalbeRa.runDelay(new PluginLoadFailedTask(code, iPluginLoader, context));
    }

    final void loadPluginAsync(Context context, String pkg, PPIPluginLoader iPluginLoader, int level) {
        this.loadExecutor.execute(new PluginLoadTask(this, context, pkg, iPluginLoader, level));
    }

    /**
     * Builds the map only once. An empty list still leaves an empty, non-null map, so the proxy is
     * not asked again. Null entries are skipped, and for a repeated package name the last entry
     * wins.
     */
    static void initPluginInternalInfoMap(PPPluginManager manager) {
        if (manager.pluginInternalInfoMap == null) {
            manager.pluginInternalInfoMap = new HashMap<>();
            List<PPPluginInternalInfo> list = new ArrayList<>();
            PPGalbeRa.getSdkProxy().getPluginInternalInfoList(list);
            if (list.isEmpty()) {
                if (PPGalbeRa.DEBUG) {
                    Log.d("PPPluginManager", "get plugin internal info map -> empty!");
                }
            } else {
                for (PPPluginInternalInfo info : list) {
                    if (info != null) {
                        manager.pluginInternalInfoMap.put(info.packageName, info);
                    }
                    if (PPGalbeRa.DEBUG) {
                        Log.d("PPPluginManager", "PPPluginInternalInfo -> " + info + " : "
                                + (info != null ? info.checkValid() : false));
                    }
                }
            }
        }
    }

    static void notifyLoadInfoReady(PPPluginManager manager, Context context, PPPluginLoadInfo info,
                                    PPIPluginLoader iPluginLoader) {
        PPGalbeRa.runDelay(new PluginLoadResultTask(manager, info, context, iPluginLoader));
    }

    static void downloadPlugin(PPPluginManager manager, Context context, PPPluginUpdateInfo info,
                               PPIPluginLoader iPluginLoader) {
        if (PPGalbeRa.DEBUG) {
            Log.d("PPPluginManager", "downloadPlugin -> " + info);
        }
        manager.downloader.submitDownload(info, new PluginFileHandler(manager, info, context, iPluginLoader));
    }

    /**
     * Tries the on-disk copy first. When installedStore cannot load it, the request is packed into
     * PluginLoadParams, carrying pkg, callback and level, and handed to a list refresh on
     * updateExecutor.
     */
    static void checkInstalledPlugin(PPPluginManager manager, Context context, String pkg,
                                     PPPluginInternalInfo internalInfo, PPPluginLoadInfo loadInfo,
                                     PPIPluginLoader iPluginLoader, int level) {
        if (manager.installedStore.loadPlugin(internalInfo, loadInfo)) {
            PPGalbeRa.runDelay(new PluginApplicationLoadTask(manager, loadInfo, context, iPluginLoader));
        } else {
            manager.requestPluginListInfo(new PluginLoadParams(manager, context, pkg, iPluginLoader, level));
        }
    }

    private void requestPluginListInfo(final PluginLoadParams pluginLoadParams) {
        updateExecutor.execute(new PluginListUpdateTask(this, pluginLoadParams));
    }

    /**
     * Replaces the entry for the same package, first deleting the old entry's temp file so it is
     * not left behind. Null input is ignored, and callers must create pluginUpdateInfoMap before
     * calling.
     */
    private void cacheUpdateInfo(PPPluginUpdateInfo info) {
        if (info != null) {
            PPPluginUpdateInfo oldInfo = pluginUpdateInfoMap.get(info.packageName);
            if (oldInfo != null) {
                new File(oldInfo.getPluginTmpPath(hostContext)).delete();
            }

            this.pluginUpdateInfoMap.put(info.packageName, info);
            if (info.isDeleted) {
                if (PPGalbeRa.DEBUG) {
                    Log.d("PPPluginManager", "Deleted PPPluginUpdateInfo -> " + info);
                } else if (PPGalbeRa.DEBUG) {
                    Log.d("PPPluginManager", "PPPluginUpdateInfo -> " + info + " : " + (info != null ? info.checkValid() : false));
                }
            }
        }

    }

    static void notifyUpdateResult(boolean success, PPIPluginUpdate iPluginUpdate) {
        PPGalbeRa.runDelay(new PluginUpdateNotifier(iPluginUpdate, success));
    }

    /**
     * Only a valid list changes state. Each entry is cached and queued for update, then the whole
     * map is written back with PPPluginListInfo.sTimestamp, including packages absent from this
     * list. The return value is the result of that write; an invalid list returns false and
     * touches nothing.
     */
    static boolean savePluginListInfo(PPPluginManager manager, PPPluginListInfo info) {
        boolean saved;
        if (PPPluginListInfo.valid(info)) {
            if (manager.pluginUpdateInfoMap == null) {
                manager.pluginUpdateInfoMap = new HashMap<>();
            }
            for (PPPluginUpdateInfo updateInfo : (List<PPPluginUpdateInfo>) info.infoList) {
                manager.cacheUpdateInfo(updateInfo);
                PPGalbeRa.runDelay(new PluginUpdateQueueTask(manager, updateInfo));
            }
            ArrayList<PPPluginUpdateInfo> list = new ArrayList<>(manager.pluginUpdateInfoMap.values());
            PPPluginListInfo listInfo = PPPluginListInfo.createListInfo(PPPluginListInfo.sTimestamp, list);
            saved = PluginFileHandler.writeObject(PPPluginListInfo.getListInfoPath(manager.hostContext), listInfo);
        } else {
            saved = false;
        }
        return saved;
    }

    static boolean isPluginLoaded(PPPluginManager manager, String pkg) {
        return manager.getPluginLoadInfo(pkg) != null;
    }

    /**
     * Does anything only while the map is null. A valid cache file fills the map and stops here if
     * it is not out of date. An out-of-date file keeps its entries but still asks the server. A
     * missing or invalid file leaves the map null and asks the server.
     */
    static void initPluginUpdateInfoMap(PPPluginManager manager) {
        if (PPGalbeRa.DEBUG) {
            Log.d("PPPluginManager", "initPluginUpdateInfoMap -> " + manager.pluginUpdateInfoMap);
        }
        if (manager.pluginUpdateInfoMap == null) {
            String listInfoPath = PPPluginListInfo.getListInfoPath(manager.hostContext);
            if (PPGalbeRa.DEBUG) {
                Log.d("PPPluginManager", "initPluginUpdateInfoMap from local cache file now");
            }
            PPPluginListInfo info = (PPPluginListInfo) PluginFileHandler.readObject(listInfoPath);
            boolean valid = PPPluginListInfo.valid(info);
            if (PPGalbeRa.DEBUG) {
                Log.d("PPPluginManager", "read object from cache file and check valid -> " + valid);
            }
            if (valid) {
                manager.pluginUpdateInfoMap = new HashMap<>();
                manager.pluginUpdateInfoMap.clear();
                if (info.infoList != null) {
                    for (PPPluginUpdateInfo updateInfo : (List<PPPluginUpdateInfo>) info.infoList) {
                        manager.cacheUpdateInfo(updateInfo);
                    }
                }
                if (!info.isOutOfDate(manager.hostContext)) {
                    return;
                }
                if (PPGalbeRa.DEBUG) {
                    Log.d("PPPluginManager",
                            "local cache file is out of date, request server to get plugin listinfo again");
                }
            }
            if (PPGalbeRa.DEBUG) {
                Log.d("PPPluginManager", "request server to get plugin listinfo now");
            }
            // Null params mean a plain refresh with no load request attached.
            manager.requestPluginListInfo((PluginLoadParams) null);
        }
    }

    static void notifyLoadSuccess(PPPluginManager manager, Context context, PPPluginLoadInfo info,
                                  PPIPluginLoader iPluginLoader) {
        PPGalbeRa.runDelay(new PluginApplicationLoadTask(manager, info, context, iPluginLoader));
    }

    /**
     * Double-checked locking: the first call builds the manager, which also queues its init task.
     */
    public static PPPluginManager getInstance() {
        if (instance == null) {
            synchronized (PPPluginManager.class) {
                if (instance == null) {
                    instance = new PPPluginManager();
                }
            }
        }
        return instance;
    }

    static void refreshPluginListInfo(PPPluginManager manager) {
        manager.requestPluginListInfo((PluginLoadParams) null);
    }

    public PPPluginLoadInfo getPluginLoadInfo(String name) {
        return installedStore.getPluginLoadInfo(name);
    }

    public boolean hadInitInfoMapCompleted() {
        return pluginUpdateInfoMap != null;
    }

    /**
     * Goes through RemotePluginLoadTask with clazz, unlike the other overload, which uses the
     * level-based PluginLoadTask with level 0.
     */
    public void loadPlugin(Context context, Class clazz, String pkg, PPIPluginLoader iPluginLoader) {
        loadExecutor.execute(new RemotePluginLoadTask(this, context, clazz, pkg, iPluginLoader));
    }

    public void loadPlugin(Context context, String pkg, PPIPluginLoader iPluginLoader) {
        loadPluginAsync(context, pkg, iPluginLoader, 0);
    }

    public void loadPluginActivity(Context context, String pkg, String pluginComponentName, Class proxyClass,
                                   IIntentDefind iIntentDefind) {
        Intent intent = new Intent(context, proxyClass);
        intent.putExtra("sdk_pkg", pkg);
        intent.putExtra("sdk_cls", pluginComponentName);
        if (context instanceof Application) {
            // Android needs a new-task flag to start an activity from a context that is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        // Called after the extras are set, so the callback can add or overwrite extras and flags.
        if (iIntentDefind != null) {
            iIntentDefind.onIntentDefind(intent);
        }

        // A loaded plugin is launched directly; otherwise the prepared intent is handed to
        // ProxyIntentResolver.startProxyLoadActivity together with proxyClass.
        if (getPluginLoadInfo(pkg) != null) {
            context.startActivity(intent);
        } else {
            ProxyIntentResolver.startProxyLoadActivity(context, proxyClass, intent);
        }
    }

    /**
     * Queued on updateExecutor so it stays in order with list refreshes and list saves.
     */
    public void removePluginUpdateInfo(String pkg) {
        updateExecutor.execute(new RemovePluginInfoTask(this, pkg));
    }

    public void updatePluginListInfo(PPPluginListInfo info, PPIPluginUpdate iPluginUpdate) {
        updateExecutor.execute(new PluginListInitTask(this, info, iPluginUpdate));
    }

    public interface IIntentDefind {
        void onIntentDefind(Intent intent);
    }
}
