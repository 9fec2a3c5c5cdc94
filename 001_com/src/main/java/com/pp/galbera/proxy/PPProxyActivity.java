/*
 * Starts with a PPPluginLoadInfo from PPPluginManager and an instance of the named class. It keeps
 * both only when that instance is a PPPluginActivity. While mLoadInfo is set, the Context
 * overrides answer with the plugin's objects, so views inflated here use the plugin's resources.
 * Lifecycle calls reach the plugin in a fixed order. For start, resume and result calls the
 * container runs super first. For pause, stop and destroy the plugin runs first.
 */
package com.pp.galbera.proxy;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;

import com.pp.galbera.api.PPPluginManager;
import com.pp.galbera.api.ProxyIntentResolver;
import com.pp.galbera.info.PPPluginLoadInfo;

/**
 * Hosts a plugin activity: "sdk_pkg" and "sdk_cls" name it. It gives the plugin its resources,
 * theme, class loader and inflater, and hands it every lifecycle, input and result call. A plugin
 * not loaded yet goes through the process's PPProxyLoadActivity first.
 */
public class PPProxyActivity extends Activity {
    /**
     * Set only when the named class loads as a PPPluginActivity; it gates every Context override
     * below.
     */
    private PPPluginLoadInfo mLoadInfo;
    /**
     * Null when no plugin was attached; each forwarding method checks it.
     */
    private PPPluginActivity mPlugin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both names come from the starting intent; either may be null.
        String pkg = getIntent().getStringExtra("sdk_pkg");
        String cls = getIntent().getStringExtra("sdk_cls");
        // Null means the plugin is not loaded in this process yet.
        PPPluginLoadInfo loadInfo = PPPluginManager.getInstance().getPluginLoadInfo(pkg);
        Object plugin = loadInfo == null ? null : loadInfo.loadClass(cls);
        // Set before super.onCreate, so any resource, theme or class loader lookup made from there
        // already gets the plugin's.
        if (plugin instanceof PPPluginActivity) {
            mLoadInfo = loadInfo;
        }
        super.onCreate(savedInstanceState);
        // Not loaded: the load activity is started with this class and the original intent, and
        // this instance finishes.
        if (loadInfo == null) {
            ProxyIntentResolver.startProxyLoadActivity(this, getClass(), getIntent());
            finish();
            return;
        }
        // Loaded, but the class is missing, cannot be made, or is not a PPPluginActivity, so the
        // activity just closes.
        if (mLoadInfo == null) {
            finish();
            return;
        }
        // The order matters: load info first, then the base context, which puts the plugin in
        // proxied mode before its onCreate calls setContentView on this window.
        mPlugin = (PPPluginActivity) plugin;
        mPlugin.attachPluginLoadInfo(mLoadInfo);
        mPlugin.attachBaseContext(this);
        mPlugin.onCreate(savedInstanceState);
    }

    @Override
    public Resources getResources() {
        return mLoadInfo != null ? mLoadInfo.resources : super.getResources();
    }

    @Override
    public AssetManager getAssets() {
        return mLoadInfo != null ? mLoadInfo.assetManager : super.getAssets();
    }

    @Override
    public ClassLoader getClassLoader() {
        return mLoadInfo != null ? mLoadInfo.classLoader : super.getClassLoader();
    }

    @Override
    public Resources.Theme getTheme() {
        // Uses the stored appTheme field, not getAppTheme.
        return mLoadInfo != null ? mLoadInfo.appTheme : super.getTheme();
    }

    @Override
    public Object getSystemService(String name) {
        // LayoutInflater.from(this) asks for this service, so inflaters got from this activity
        // also inflate plugin layouts.
        if (mLoadInfo != null && LAYOUT_INFLATER_SERVICE.equals(name)) {
            return mLoadInfo.layoutInflater;
        }
        return super.getSystemService(name);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (mPlugin != null) {
            mPlugin.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (mPlugin != null) {
            mPlugin.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mPlugin != null) {
            mPlugin.onResume();
        }
    }

    @Override
    protected void onPause() {
        // The plugin winds down before the container does, the reverse of the start path.
        if (mPlugin != null) {
            mPlugin.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        if (mPlugin != null) {
            mPlugin.onStop();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mPlugin != null) {
            mPlugin.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (mPlugin != null) {
            mPlugin.onNewIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPlugin != null) {
            mPlugin.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (mPlugin != null) {
            mPlugin.onRestoreInstanceState(savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mPlugin != null) {
            mPlugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPlugin != null) {
            mPlugin.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        if (mPlugin != null) {
            // The plugin decides; a proxied PPPluginActivity by default finishes this activity.
            mPlugin.onBackPressed();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A plugin override returning true consumes the key; PPPluginActivity's proxied onKeyDown
        // returns false, so by default the container handles it.
        return (mPlugin != null && mPlugin.onKeyDown(keyCode, event)) || super.onKeyDown(keyCode, event);
    }
}
