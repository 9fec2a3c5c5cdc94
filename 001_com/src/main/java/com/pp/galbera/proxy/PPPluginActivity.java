/*
 * Each override picks one of two paths with isUnProxying, which only turns false when
 * attachBaseContext receives a PPProxyActivity. The container must call attachPluginLoadInfo
 * before attachBaseContext and then onCreate, because proxied inflation reads mLoadInfo. Intents
 * for activities, services and broadcasts are first rewritten in place by ProxyIntentResolver.
 * Activity starts then go through the container when proxied, while services and broadcasts always
 * go through this activity's own Context.
 */
package com.pp.galbera.proxy;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.pp.galbera.api.ProxyIntentResolver;
import com.pp.galbera.info.PPPluginLoadInfo;

/**
 * Base class of plugin activities. When hosted by a PPProxyActivity the plugin is not known to the
 * system: its window, views and finishing are the container's, its lifecycle comes from the
 * container, and the intents it starts are routed to the host's proxies.
 */
public abstract class PPPluginActivity extends Activity {
    /**
     * Set only in attachBaseContext; null means the system itself runs this activity.
     */
    private PPProxyActivity mHostContainer;
    /**
     * Read by proxied setContentView(int) and getLayoutInflater, and passed to every
     * ProxyIntentResolver call.
     */
    private PPPluginLoadInfo mLoadInfo;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The container passes itself as the base context, so this check is what switches the
        // activity into proxied mode; any other base leaves it unproxied.
        if (newBase instanceof PPProxyActivity) {
            mHostContainer = (PPProxyActivity) newBase;
        }
        // Context calls not overridden here then go to the container, which answers with the
        // plugin's resources, assets and class loader.
        super.attachBaseContext(newBase);
    }

    protected final void attachPluginLoadInfo(PPPluginLoadInfo loadInfo) {
        mLoadInfo = loadInfo;
    }

    /** @return true when the system runs this activity itself, not a proxy */
    public final boolean isUnProxying() {
        return mHostContainer == null;
    }

    @Override
    public void setContentView(int layoutResID) {
        if (isUnProxying()) {
            super.setContentView(layoutResID);
        } else {
            // Layout ids belong to the plugin's resources, so they are inflated with the plugin's
            // inflater, with no root, and the view is then placed in the container's window.
            mHostContainer.setContentView(mLoadInfo.layoutInflater.inflate(layoutResID, null));
        }
    }

    @Override
    public void setContentView(View view) {
        if (isUnProxying()) {
            super.setContentView(view);
        } else {
            mHostContainer.setContentView(view);
        }
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        if (isUnProxying()) {
            super.setContentView(view, params);
        } else {
            mHostContainer.setContentView(view, params);
        }
    }

    @Override
    public <T extends View> T findViewById(int id) {
        // Proxied lookups search the container's window, where setContentView put the views.
        return isUnProxying() ? super.<T>findViewById(id) : mHostContainer.<T>findViewById(id);
    }

    @Override
    public Window getWindow() {
        return isUnProxying() ? super.getWindow() : mHostContainer.getWindow();
    }

    @Override
    public LayoutInflater getLayoutInflater() {
        return isUnProxying() ? super.getLayoutInflater() : mLoadInfo.layoutInflater;
    }

    @Override
    public Intent getIntent() {
        // The container's intent, the one that carried "sdk_pkg" and "sdk_cls".
        return isUnProxying() ? super.getIntent() : mHostContainer.getIntent();
    }

    @Override
    public void finish() {
        if (isUnProxying()) {
            super.finish();
        } else {
            // Finishing the container also ends the plugin, since the container's onDestroy
            // forwards to it.
            mHostContainer.finish();
        }
    }

    @Override
    public boolean isFinishing() {
        return isUnProxying() ? super.isFinishing() : mHostContainer.isFinishing();
    }

    @Override
    public void startActivity(Intent intent) {
        // The intent is rewritten before either branch, so both modes start the host's proxy
        // component; the result of the rewrite is not used here.
        ProxyIntentResolver.resolveProxyComponent(mLoadInfo, intent);
        if (isUnProxying()) {
            super.startActivity(intent);
        } else {
            mHostContainer.startActivity(intent);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        ProxyIntentResolver.resolveProxyComponent(mLoadInfo, intent);
        if (isUnProxying()) {
            super.startActivityForResult(intent, requestCode, options);
        } else {
            mHostContainer.startActivityForResult(intent, requestCode, options);
        }
    }

    @Override
    public ComponentName startService(Intent service) {
        // Services always start through this activity's Context, which is the container when
        // proxied.
        ProxyIntentResolver.resolveProxyComponent(mLoadInfo, service);
        return super.startService(service);
    }

    @Override
    public boolean stopService(Intent name) {
        // A rerouted intent is stopped by starting the proxy service with the "sdk_stop_service"
        // extra, and this reports true whatever the proxy then does.
        if (ProxyIntentResolver.resolveProxyComponent(mLoadInfo, name)) {
            name.putExtra("sdk_stop_service", true);
            super.startService(name);
            return true;
        }
        return super.stopService(name);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        // A rerouted bind hands the system a proxy connection obtained for conn instead of conn
        // itself.
        return ProxyIntentResolver.resolveProxyComponent(mLoadInfo, service)
                ? super.bindService(service, ProxyIntentResolver.obtainProxyConnection(service, conn), flags)
                : super.bindService(service, conn, flags);
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // When conn has a proxy connection, the plugin service is unbound through it; otherwise
        // conn is unbound from the system.
        PPProxyServiceConnection connection = ProxyIntentResolver.releaseProxyConnection(conn);
        if (connection != null) {
            connection.unbindPluginService();
        } else {
            super.unbindService(conn);
        }
    }

    @Override
    public void sendBroadcast(Intent intent) {
        ProxyIntentResolver.resolveProxyComponent(mLoadInfo, intent);
        super.sendBroadcast(intent);
    }

    // The lifecycle: the system's when unproxied, the container's calls otherwise.

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // When proxied, super is skipped: this instance was made by newInstance and never attached
        // by the system, and the container has already run Activity's own lifecycle. Plugin
        // subclasses still call super and land in this no-op; the same holds for each lifecycle
        // method below.
        if (isUnProxying()) {
            super.onCreate(savedInstanceState);
        }
    }

    @Override
    protected void onStart() {
        if (isUnProxying()) {
            super.onStart();
        }
    }

    @Override
    protected void onRestart() {
        if (isUnProxying()) {
            super.onRestart();
        }
    }

    @Override
    protected void onResume() {
        if (isUnProxying()) {
            super.onResume();
        }
    }

    @Override
    protected void onPause() {
        if (isUnProxying()) {
            super.onPause();
        }
    }

    @Override
    protected void onStop() {
        if (isUnProxying()) {
            super.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        if (isUnProxying()) {
            super.onDestroy();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        if (isUnProxying()) {
            super.onNewIntent(intent);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (isUnProxying()) {
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (isUnProxying()) {
            super.onRestoreInstanceState(savedInstanceState);
        }
    }

    /**
     * Proxied results reach here through the container's onActivityResult, so only subclass code
     * acts on them.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (isUnProxying()) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (isUnProxying()) {
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onBackPressed() {
        if (isUnProxying()) {
            super.onBackPressed();
        } else {
            // Proxied back skips Activity's default handling and just finishes the container.
            mHostContainer.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Always false when proxied, so the container's onKeyDown falls back to its own default
        // handling.
        return isUnProxying() && super.onKeyDown(keyCode, event);
    }
}
