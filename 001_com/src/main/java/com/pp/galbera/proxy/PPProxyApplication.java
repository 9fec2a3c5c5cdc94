/*
 * Keeps a process-wide static list of plugin Application objects and relays the host Application's
 * configuration, memory and terminate callbacks to each of them. The host's onCreate records it as
 * the shared host context. initPluginApplication must be called only after that, because it gives
 * the plugin application that context before calling the plugin's onCreate and adding it to the
 * list.
 */
package com.pp.galbera.proxy;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.pp.galbera.info.PPPluginLoadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 代理Application，继承自系统的Application。<br>
 * 将自身的生命周期回调转发给通过 {@link #initPluginApplication(PPPluginLoadInfo)} 初始化的插件Application。
 */
public abstract class PPProxyApplication extends Application {
	
	/**
	 * Static, so every plugin application registered here is reached by whichever host instance
	 * gets the lifecycle callbacks; nothing removes entries.
	 */
	private static List<Application> mApplicationList = new ArrayList<Application>();
	private static Application sHostContext;
	
	public static Context getHostContext(){
		return sHostContext;
	}
	
	public static final boolean initPluginApplication(PPPluginLoadInfo pluginDexInfo){
		PPPluginApplication slave = pluginDexInfo.application;
		slave.attachPluginLoadInfo(pluginDexInfo);
		// The host Application becomes the plugin's base context, so this is null if called before
		// the host's onCreate ran.
		slave.attachBaseContext(sHostContext);
		slave.onCreate();
		
		// The plugin's onCreate has already run before it joins the list, so it only receives the
		// callbacks that come after this.
		return mApplicationList.add(slave);
	}
	
	public static void setHostContext(Application context){
		sHostContext = context;
	}
	
	//********************************生命周期方法* begin********************************//
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		for(Application app: mApplicationList){
			app.onConfigurationChanged(newConfig);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		setHostContext(this);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		for(Application app: mApplicationList){
			app.onLowMemory();
		}
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		for(Application app: mApplicationList){
			app.onTerminate();
		}
	}
	
	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		for(Application app: mApplicationList){
			app.onTrimMemory(level);
		}
	}
	
	//********************************生命周期方法* end********************************//
}
