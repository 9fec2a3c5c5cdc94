/*
 * Routes broadcasts received by one proxy receiver to receiver classes inside plugins. A broadcast
 * that names its target through the "sdk_cls" and "sdk_pkg" extras goes straight to that class,
 * with loading forced. Otherwise its action is matched against tables the subclass fills through
 * initBindReceivers, package by package and class by class, and each matching class is dispatched
 * with its own autoLoadIfNeed flag. Dispatch asks PPPluginManager to load the plugin, and the
 * callback then hands the broadcast to the plugin class.
 */
package com.pp.galbera.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.pp.galbera.api.PPPluginManager;
import com.pp.galbera.api.ProxyIntentResolver;
import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.interfaces.PPIPluginIntent;
import com.pp.galbera.interfaces.PPIPluginLoader;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * proxy broadcast receiver for all plugins.
 */
public abstract class PPProxyReceiver extends BroadcastReceiver implements PPIPluginLoader {
    /**
     * Overwritten on each dispatch, first with the manager's current info (possibly null) and then
     * with the loaded target, so with several matches it holds whichever package was handled last.
     */
    PPPluginLoadInfo mLoadInfo;

    /**
     * fill the map of plugin package names to their receiver class initializers.
     */
    protected abstract void initBindReceivers(Map receiverClses);

    @Override
    public void onReceive(final Context context, final Intent intent) {
        if (null == intent) {
            return;
        }
        String clsName = intent.getStringExtra("sdk_cls");
        String pkgName = intent.getStringExtra("sdk_pkg");
        // Both extras must be non-empty for a direct dispatch; an intent with only one of them
        // falls through to action matching, and one with neither a target nor an action is
        // dropped.
        if (!TextUtils.isEmpty(clsName) && !TextUtils.isEmpty(pkgName)) {
            dispathOnReceive(context, intent, pkgName, clsName, true);
        } else {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                iteratorBindReceivers(context, intent, action);
            }
        }
    }

    private void iteratorBindReceivers(final Context context, final Intent intent, final String action) {
        Map receiversMap = new HashMap();
        // The tables are rebuilt from the subclass on every broadcast, so nothing is cached
        // between calls.
        initBindReceivers(receiversMap);
        Iterator receiversIt = receiversMap.entrySet().iterator();
        while (receiversIt.hasNext()) {
            Map.Entry stringPIPluginReceiverEntry = (Map.Entry) receiversIt.next();
            String pkgName = (String) stringPIPluginReceiverEntry.getKey();
            PPIReceiverClsInit receiverClsInit = ( PPIReceiverClsInit) stringPIPluginReceiverEntry.getValue();
            if (TextUtils.isEmpty(pkgName) || null == receiverClsInit) {
                continue;
            }

            iteratorPkgBindClasses(context, intent, action, pkgName, receiverClsInit);
        }
    }

    private void iteratorPkgBindClasses(final Context context, final Intent intent, final String action, final String pkgName, PPIReceiverClsInit receiverClsInit) {
        Map bindClsMap = new HashMap();
        receiverClsInit.initBindClasses(bindClsMap);

        Iterator bindClasses = bindClsMap.entrySet().iterator();
        while (bindClasses.hasNext()) {
            Map.Entry binEntry = (Map.Entry) bindClasses.next();
            String clsName = (String) binEntry.getKey();
            PPIReceiverActInit receiverActInit = (PPIReceiverActInit)binEntry.getValue();
            if (TextUtils.isEmpty(clsName) || null == receiverActInit) {
                continue;
            }
            Set actions = new HashSet();
            receiverActInit.initBindActions(actions);
            // Matching is an exact lookup in the class's action set; an action registered under
            // several classes or packages dispatches to each of them, in HashMap iteration order.
            if (actions.contains(action)) {
                dispathOnReceive(context, intent, pkgName, clsName, receiverActInit.autoLoadIfNeed());
            }
        }
    }

    /**
     * when the plugin is already loaded or force is set, load it and hand the broadcast
     * to the plugin receiver class.
     */
    private void dispathOnReceive(final Context context, final Intent intent, final String pkgName, final String clsName, boolean force) {
        mLoadInfo = PPPluginManager.getInstance().getPluginLoadInfo(pkgName);
        // A plugin the manager already knows is always dispatched; an unknown one only when force
        // is set, otherwise this class silently gets nothing.
        if (null != mLoadInfo || force) {
            PPPluginManager.getInstance().loadPlugin(context, pkgName, new PPIPluginLoader() {
                @Override
                public void onPluginLoadFailed(int reason) {
                    PPProxyReceiver.this.onPluginLoadFailed(reason);
                }

                @Override
                public void onPluginLoadSuccessed(PPIPluginIntent src, PPPluginLoadInfo target) {
                    mLoadInfo = target;
                    // The loaded class is cast to PPPluginReceiver and bound to this proxy before
                    // its onReceive runs, and only afterwards is the subclass told of the success.
                    PPPluginReceiver recevier = (PPPluginReceiver) target.loadClass(clsName);
                    recevier.bindProxyReceiver(PPProxyReceiver.this);
                    recevier.onReceive(context, intent);
                    PPProxyReceiver.this.onPluginLoadSuccessed(src, target);
                }
            });
        }
    }

    @Override
    public IBinder peekService(Context myContext, Intent service) {
        // Rewrites the service intent with mLoadInfo before the platform lookup, so it resolves
        // against the plugin dispatched most recently.
        ProxyIntentResolver.resolveProxyComponent(mLoadInfo, service);
        return super.peekService(myContext, service);
    }

    public interface PPIReceiverClsInit {
        /**
         * init bind classes inside one apk.
         */
        void initBindClasses(Map bindClses);
    }

    public interface PPIReceiverActInit {
        /**
         * init plugin receiver's filter actions.
         */
        void initBindActions(Set actions);
        /**auto load plugin when receive the reigsted action.*/
        boolean autoLoadIfNeed();
    }
}
