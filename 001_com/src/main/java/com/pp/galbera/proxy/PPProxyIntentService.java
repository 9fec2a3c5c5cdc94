/*
 * An IntentService that runs each intent through a plugin IntentService class. The plugin package
 * and class come from the sdk_pkg and sdk_cls extras, or from getBindPackageName and
 * getBindClassName when an extra is null or empty. The pair keys a map of plugin service
 * instances. Each instance is loaded lazily from the plugin's classes, attached to this service
 * and created once. Lifecycle callbacks go to every cached instance. If the plugin is not loaded
 * yet, the intent is handed to the plugin manager to load it and is handled again on success.
 */
package com.pp.galbera.proxy;

import android.app.IntentService;
import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.pp.galbera.api.PPPluginManager;
import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.interfaces.PPIPluginIntent;
import com.pp.galbera.interfaces.PPIPluginLoader;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class PPProxyIntentService extends IntentService {

	private static final String TAG = "PPProxyIntentService";
	
	/**
	 * Maps "package_class" keys to PPPluginIntentService instances; it is null until onCreate
	 * assigns it.
	 */
	private Map mServiceMap;
	
	/**
	 * 以默认名称创建代理IntentService
	 */
	public PPProxyIntentService() {
		this(TAG);
	}
	
	/**
	 * 以给定名称创建代理IntentService
	 * @param name 传给IntentService的名称
	 */
	public PPProxyIntentService(String name) {
		super(name);
	}
	
	//******************************内部工具方法* begin******************************//
	private final String getClassName(Intent intent){
		String className = intent.getStringExtra("sdk_cls");
		// The default getBindClassName returns null, so an intent without sdk_cls is dropped
		// unless a subclass overrides it.
		return TextUtils.isEmpty(className) ? getBindClassName() : className;
	}
	
	/**
	 * 获取<b>插件类</b>所在的<b>插件</b>的包名，优先使用Intent中sdk_pkg的值，
	 * 为空时使用getBindPackageName()返回的包名
	 * @param intent 当前执行Start方法的Intent
	 * @return 插件包名
	 */
	private final String getPackageName(Intent intent){
		String packageName = intent.getStringExtra("sdk_pkg");
		return TextUtils.isEmpty(packageName) ? getBindPackageName() : packageName;
	}
	
	private final PPPluginIntentService initPluginService(String pkgName, String clsName){
		// For example, package "a.b" with class "X" gives key "a.b_X", so one instance is kept per
		// package and class pair.
		String serviceTag = pkgName + "_" + clsName;
		PPPluginIntentService proxy = (PPPluginIntentService)mServiceMap.get(serviceTag);
		if(proxy == null){
			PPPluginLoadInfo dexInfo = PPPluginManager.getInstance().getPluginLoadInfo(pkgName);
			// A null load info means the plugin is not loaded; proxy stays null and onHandleIntent
			// starts a load instead.
			if(dexInfo != null){
				proxy = (PPPluginIntentService) dexInfo.loadClass(clsName);
				// Cached before attach and onCreate run, so later intents for the same pair reuse
				// this instance rather than creating another.
				mServiceMap.put(serviceTag, proxy);
				proxy.attachPluginLoadInfo(dexInfo);
				// The proxy service is the plugin service's base context, so its context calls go
				// through this host service.
				proxy.attachBaseContext(this);
				proxy.onCreate();
			}
		}
		return proxy;
	}
	//******************************内部工具方法* end******************************//

	//******************************动态注入部分* begin******************************//
	/**
	 * Intent中未指定sdk_pkg时绑定的插件包名
	 * @return
	 */
	protected String getBindPackageName(){
		return null;
	}
	
	/**
	 * Intent中未指定sdk_cls时绑定的插件类名
	 * @return
	 */
	protected String getBindClassName(){
		return null;
	}
	//******************************动态注入部分* end******************************//

	//********************************生命周期方法* begin********************************//
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for(Object intent: mServiceMap.values()){
			((Service)intent).onConfigurationChanged(newConfig);
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// A concurrent map, because onHandleIntent adds entries on the IntentService worker thread
		// while the other lifecycle callbacks iterate it.
		mServiceMap = new ConcurrentHashMap();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		for(Object intent: mServiceMap.values()){
			((Service)intent).onDestroy();
		}
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		String clsName = getClassName(intent);
		final String pkgName = getPackageName(intent);
		// Both names must be non-empty after the fallbacks, otherwise the intent is silently
		// ignored.
		if(!TextUtils.isEmpty(clsName) && !TextUtils.isEmpty(pkgName)){
			PPPluginIntentService intentService = initPluginService(pkgName, clsName);
			if(intentService != null){
				intentService.onHandleIntent(intent);
			}else{
				// On success the same intent goes through onHandleIntent again and should now find
				// the loaded plugin; on failure the intent is dropped.
				PPPluginManager.getInstance().loadPlugin(getApplicationContext(), pkgName, new PPIPluginLoader() {
					
					@Override
					public void onPluginLoadSuccessed(PPIPluginIntent iPluginIntent, PPPluginLoadInfo newPluginLoadInfo) {
						onHandleIntent(intent);
					}
					
					@Override
					public void onPluginLoadFailed(int stateCode) {
					}
				});
			}
		}
	}
	
	@Override
	public void onLowMemory() {
		super.onLowMemory();
		for(Object intent: mServiceMap.values()){
			((Service)intent).onLowMemory();
		}
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		for(Object intent: mServiceMap.values()){
			((Service)intent).onTaskRemoved(rootIntent);
		}
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		for(Object intent: mServiceMap.values()){
			((Service)intent).onTrimMemory(level);
		}
	}

	//********************************生命周期方法* end********************************//
}
