/*
 * Gives plugin code an IntentService base that mirrors PPPluginApplication. The host container is
 * detected in attachBaseContext, load info redirects the context getters, and intents pass through
 * ProxyIntentResolver before start, bind and stop calls. Lifecycle callbacks reach the framework
 * only when no PPProxyIntentService is the base context. The *Proxy methods send foreground and
 * stop-self requests to the container when there is one, and to this instance otherwise.
 */
package com.pp.galbera.proxy;

import android.app.IntentService;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import com.pp.galbera.api.ProxyIntentResolver;
import com.pp.galbera.info.PPPluginLoadInfo;

/**
 * 插件包 IntentService 虚拟类
 * 
 * 
 */
public class PPPluginIntentService extends IntentService {
	private static final String TAG = "PPPluginIntentService";

	public PPPluginIntentService() {
		// The no-argument constructor names the worker after TAG.
		this(PPPluginIntentService.TAG);
	}

	public PPPluginIntentService(String name) {
		super(name);
	}

	/**
	 * Set only when the base context is a PPProxyIntentService. All *Proxy methods and lifecycle
	 * guards branch on whether it is null.
	 */
	private PPProxyIntentService mHostContainer;
	/**
	 * Null until attachPluginLoadInfo runs.
	 */
	private PPPluginLoadInfo mLoadInfo;

	private final boolean isUnProxying() {
		return this.mHostContainer == null;
	}

	@Override
	protected void attachBaseContext(Context base) {
		if (base instanceof PPProxyIntentService)
			this.mHostContainer = (PPProxyIntentService) base;
		super.attachBaseContext(base);
	}

	protected final void attachPluginLoadInfo(PPPluginLoadInfo loadInfo) {
		this.mLoadInfo = loadInfo;
	}

	@Override
	public boolean bindService(Intent service, ServiceConnection conn,
			int flags) {
		// Proxied intents get a wrapped connection that unbindService can later release. Other
		// intents bind the caller's connection directly.
		return ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo,
				service) ? super.bindService(service,
						ProxyIntentResolver.obtainProxyConnection(service, conn), flags)
						: super.bindService(service, conn, flags);
			}

	/**
	 * Without load info (a service run on its own, not in a host container) these getters fall back
	 * to the framework's values, as PPPluginApplication's do.
	 */
	@Override
	public final Context getApplicationContext() {
		return this.mLoadInfo == null ? super.getApplicationContext() : this.mLoadInfo.application;
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		return this.mLoadInfo == null ? super.getApplicationInfo() : this.mLoadInfo.appInfo;
	}

	@Override
	public final AssetManager getAssets() {
		return this.mLoadInfo == null ? super.getAssets() : this.mLoadInfo.assetManager;
	}

	@Override
	public final Context getBaseContext() {
		return this.mLoadInfo == null ? super.getBaseContext() : this.mLoadInfo.application;
	}

	@Override
	public final ClassLoader getClassLoader() {
		return this.mLoadInfo == null ? super.getClassLoader() : this.mLoadInfo.classLoader;
	}

	@Override
	public final Resources getResources() {
		return this.mLoadInfo == null ? super.getResources() : this.mLoadInfo.resources;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Hosted instances skip the framework callbacks, including IntentService's own onCreate
		// and onDestroy.
		if(this.isUnProxying())
			super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		if(this.isUnProxying())
			super.onCreate();
	}

	@Override
	public void onDestroy() {
		if(this.isUnProxying())
			super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {}

	@Override
	public void onLowMemory() {
		if(this.isUnProxying())
			super.onLowMemory();
	}

	@Override
	public void onTrimMemory(int level) {
		if(this.isUnProxying())
			super.onTrimMemory(level);
	}

	@Override
	public void startActivities(Intent[] intents) {
		for (Intent intent : intents)
			ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.startActivities(intents);
	}

	@Override
	public void startActivities(Intent[] intents, Bundle options) {
		for (Intent intent : intents)
			ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.startActivities(intents, options);
	}

	@Override
	public void startActivity(Intent intent) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.startActivity(intent);
	}

	@Override
	public void startActivity(Intent intent, Bundle options) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.startActivity(intent, options);
	}

	/**
	 * When hosted, startForeground is called on the container service rather than on this
	 * instance.
	 */
	public final void startForegroundProxy(int id, Notification notification) {
		if (this.isUnProxying())
			this.startForeground(id, notification);
		else
			this.mHostContainer.startForeground(id, notification);
	}

	@Override
	public ComponentName startService(Intent service) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, service);
		return super.startService(service);
	}

	public final void stopForegroundProxy(boolean removeNotification) {
		if (this.isUnProxying())
			this.stopForeground(removeNotification);
		else
			this.mHostContainer.stopForeground(removeNotification);
	}

	/**
	 * Both stopSelfProxy overloads and stopSelfResultProxy stop the container when hosted, and
	 * this instance otherwise.
	 */
	public final void stopSelfProxy() {
		if (this.isUnProxying())
			this.stopSelf();
		else
			this.mHostContainer.stopSelf();
	}

	public final void stopSelfProxy(int startId) {
		if (this.isUnProxying())
			this.stopSelf(startId);
		else
			this.mHostContainer.stopSelf(startId);
	}

	public final boolean stopSelfResultProxy(int startId) {
		return this.isUnProxying() ? this.stopSelfResult(startId)
				: this.mHostContainer
				.stopSelfResult(startId);
	}

	@Override
	public boolean stopService(Intent service) {
		// Stays true when the stop is turned into a start request, since no framework stop runs.
		boolean result = true;
		if (ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, service)) {
			// The stop is delivered as a start carrying sdk_stop_service=true.
			service.putExtra("sdk_stop_service", true);
			super.startService(service);
		} else
			result = super.stopService(service);
		return result;
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		// A wrapped connection from the proxied bind path unbinds the plugin service itself. Any
		// other connection goes to the framework.
		PPProxyServiceConnection proxyConnection = ProxyIntentResolver.releaseProxyConnection(conn);
		if (proxyConnection != null)
			proxyConnection.unbindPluginService();
		else
			super.unbindService(conn);
	}
}
