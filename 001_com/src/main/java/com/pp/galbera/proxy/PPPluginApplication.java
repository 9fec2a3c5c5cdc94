/*
 * Gives plugin code an Application base that runs either inside a PPProxyApplication host or as an
 * ordinary app. attachBaseContext records whether the base context is a host container, and
 * attachPluginLoadInfo supplies the plugin's resources, class loader, theme and application
 * object. Once load info is attached, the context getters return those values. Every start, send,
 * bind and stop call passes its intents through ProxyIntentResolver before reaching the framework.
 * Lifecycle callbacks reach the framework only when no host container was detected.
 */
package com.pp.galbera.proxy;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserHandle;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.api.ProxyIntentResolver;
import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.interfaces.PPIPluginProxyApi;

import java.util.Map;

/**
 * 插件包 Application 虚拟类
 * 
 * 
 */
public abstract class PPPluginApplication extends Application {
	/**
	 * Starts true and is cleared only by onCreate when there is no host container, so a plugin
	 * launched as a standalone app reports false. PPPluginNotification reads it before swapping
	 * icons.
	 */
	private static boolean sIsPluginRunning = true;

	public static final boolean isPluginRunning() {
		return PPPluginApplication.sIsPluginRunning;
	}

	/**
	 * Created when the class is initialised, so it posts to the looper of the initialising thread.
	 * Both runDelay overloads share it.
	 */
	private static Handler sHandler = new Handler();

	/**
	 * 通过静态 Handler 投递任务。
	 * 
	 * @param runnable 待运行的线程
	 */
	public static final void runDelay(Runnable runnable) {
		// A zero delay still queues the runnable behind messages already posted instead of running
		// it inline.
		PPPluginApplication.sHandler.postDelayed(runnable, 0);
	}

	/**
	 * 通过静态 Handler 延迟投递任务。
	 * 
	 * @param runnable 待运行的线程
	 */
	public static final void runDelay(Runnable runnable, long delayMillis) {
		PPPluginApplication.sHandler.postDelayed(runnable, delayMillis);
	}

	/**
	 * Non-null only when the base context handed to attachBaseContext is a PPProxyApplication.
	 * Null means the class runs as an ordinary Application.
	 */
	private PPProxyApplication mHostContainer;
	/**
	 * Null until attachPluginLoadInfo is called. While it is null, every getter below falls back
	 * to the framework's value.
	 */
	private PPPluginLoadInfo mLoadInfo;

	private final boolean isUnProxying() {
		return this.mHostContainer == null;
	}

	@Override
	protected void attachBaseContext(Context base) {
		// The host is detected from the runtime type of the base context, so isUnProxying depends
		// on this having run before any lifecycle callback.
		if (base instanceof PPProxyApplication)
			this.mHostContainer = (PPProxyApplication) base;
		super.attachBaseContext(base);
	}

	protected final void attachPluginLoadInfo(PPPluginLoadInfo loadInfo) {
		this.mLoadInfo = loadInfo;
	}

	/** 通过宿主交互接口创建宿主代理实现 */
	public final Object getHostProxyImpl(Class clazz, Map params) {
		// Reads the package name directly from mLoadInfo, so load info must already be attached or
		// this throws NullPointerException.
		return PPGalbeRa.getHostInteraction().initHostProxyImpl(this.mLoadInfo.packageInfo.packageName, clazz, params);
	}

	public abstract Object initModelProxyImpl(Map params, PPIPluginProxyApi iPluginProxyApi);

	@Override
	public boolean bindService(Intent service, ServiceConnection conn,
			int flags) {
		// When the resolver returns true, the caller's connection is replaced by one from
		// obtainProxyConnection, which unbindService later looks up through
		// releaseProxyConnection. Otherwise the caller's own connection is bound unchanged.
		return ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo,
				service) ? super.bindService(service,
				ProxyIntentResolver.obtainProxyConnection(service, conn), flags)
				: super.bindService(service, conn, flags);
	}

	@Override
	public final Context getApplicationContext() {
		// Both this and getBaseContext return the plugin's application object once load info is
		// present.
		return this.mLoadInfo == null ? super.getApplicationContext()
				: this.mLoadInfo.application;
	}

	@Override
	public ApplicationInfo getApplicationInfo() {
		return this.mLoadInfo == null ? super.getApplicationInfo()
				: this.mLoadInfo.appInfo;
	}

	@Override
	public final AssetManager getAssets() {
		return this.mLoadInfo == null ? super.getAssets()
				: this.mLoadInfo.assetManager;
	}

	@Override
	public final Context getBaseContext() {
		return this.mLoadInfo == null ? super.getBaseContext()
				: this.mLoadInfo.application;
	}

	@Override
	public final ClassLoader getClassLoader() {
		return this.mLoadInfo == null ? super.getClassLoader()
				: this.mLoadInfo.classLoader;
	}

	public PPPluginLoadInfo getLoadInfo() {
		return this.mLoadInfo;
	}

	@Override
	public final Resources getResources() {
		return this.mLoadInfo == null ? super.getResources()
				: this.mLoadInfo.resources;
	}

	@Override
	public Resources.Theme getTheme() {
		return this.mLoadInfo == null ? super.getTheme()
				: this.mLoadInfo.appTheme;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// With a host container, the framework callback is skipped. The same rule applies to
		// onCreate, onLowMemory, onTerminate and onTrimMemory.
		if (this.isUnProxying())
			super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		if (this.isUnProxying()){
			super.onCreate();
			// Cleared only on the unhosted path, which turns off the notification icon swap for
			// the rest of the process.
			PPPluginApplication.sIsPluginRunning = false;
		}
	}

	@Override
	public void onLowMemory() {
		if (this.isUnProxying())
			super.onLowMemory();
	}

	@Override
	public void onTerminate() {
		if (this.isUnProxying())
			super.onTerminate();
	}

	@Override
	public void onTrimMemory(int level) {
		if (this.isUnProxying())
			super.onTrimMemory(level);
	}

	@Override
	public void removeStickyBroadcast(Intent intent) {
		// The intent goes through the resolver before the framework call. The boolean result is
		// ignored here and in every broadcast and start method below.
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.removeStickyBroadcast(intent);
	}

	@Override
	public void removeStickyBroadcastAsUser(Intent intent, UserHandle user) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.removeStickyBroadcastAsUser(intent, user);
	}

	@Override
	public void sendBroadcast(Intent intent) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.sendBroadcast(intent);
	}

	@Override
	public void sendBroadcast(Intent intent, String receiverPermission) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.sendBroadcast(intent, receiverPermission);
	}

	@Override
	public void sendBroadcastAsUser(Intent intent, UserHandle user) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.sendBroadcastAsUser(intent, user);
	}

	@Override
	public void sendBroadcastAsUser(Intent intent, UserHandle user,
			String receiverPermission) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.sendBroadcastAsUser(intent, user, receiverPermission);
	}

	@Override
	public void sendOrderedBroadcast(Intent intent, String receiverPermission) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.sendOrderedBroadcast(intent, receiverPermission);
	}

	@Override
	public void sendOrderedBroadcast(Intent intent, String receiverPermission,
			BroadcastReceiver resultReceiver, Handler scheduler,
			int initialCode, String initialData, Bundle initialExtras) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.sendOrderedBroadcast(intent, receiverPermission, resultReceiver,
				scheduler, initialCode, initialData, initialExtras);
	}

	@Override
	public void sendOrderedBroadcastAsUser(Intent intent, UserHandle user,
			String receiverPermission, BroadcastReceiver resultReceiver,
			Handler scheduler, int initialCode, String initialData,
			Bundle initialExtras) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.sendOrderedBroadcastAsUser(intent, user, receiverPermission,
				resultReceiver, scheduler, initialCode, initialData,
				initialExtras);
	}

	@Override
	public void sendStickyBroadcast(Intent intent) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.sendStickyBroadcast(intent);
	}

	@Override
	public void sendStickyBroadcastAsUser(Intent intent, UserHandle user) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.sendStickyBroadcastAsUser(intent, user);
	}

	@Override
	public void sendStickyOrderedBroadcast(Intent intent,
			BroadcastReceiver resultReceiver, Handler scheduler,
			int initialCode, String initialData, Bundle initialExtras) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.sendStickyOrderedBroadcast(intent, resultReceiver, scheduler,
				initialCode, initialData, initialExtras);
	}

	@Override
	public void sendStickyOrderedBroadcastAsUser(Intent intent,
			UserHandle user, BroadcastReceiver resultReceiver,
			Handler scheduler, int initialCode, String initialData,
			Bundle initialExtras) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, intent);
		super.sendStickyOrderedBroadcastAsUser(intent, user, resultReceiver,
				scheduler, initialCode, initialData, initialExtras);
	}

	@Override
	public void startActivities(Intent[] intents) {
		// Every intent in the array is resolved before the whole batch is handed to the framework.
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

	@Override
	public ComponentName startService(Intent service) {
		ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, service);
		return super.startService(service);
	}

	@Override
	public boolean stopService(Intent service) {
		// Stays true on the proxied path because no framework stop call is made there.
		boolean result = true;
		if (ProxyIntentResolver.resolveProxyComponent(this.mLoadInfo, service)) {
			// A proxied service is not stopped directly. The call becomes a start request carrying
			// sdk_stop_service=true and always reports true. For example, stopping a resolved
			// plugin service intent sends startService with that extra.
			service.putExtra("sdk_stop_service", true);
			super.startService(service);
		} else
			result = super.stopService(service);
		return result;
	}

	@Override
	public void unbindService(ServiceConnection conn) {
		// A non-null result means bindService wrapped this connection on its proxied path. In that
		// case the wrapper unbinds the plugin service, and the framework unbind is skipped.
		PPProxyServiceConnection proxyConnection = ProxyIntentResolver
				.releaseProxyConnection(conn);
		if (proxyConnection != null)
			proxyConnection.unbindPluginService();
		else
			super.unbindService(conn);
	}
}
