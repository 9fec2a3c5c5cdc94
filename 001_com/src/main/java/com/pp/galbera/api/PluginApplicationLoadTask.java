package com.pp.galbera.api;

import android.content.Context;
import android.util.Log;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.interfaces.PPIPluginLoader;

final class PluginApplicationLoadTask
		implements
			Runnable {

	private PPPluginManager		manager;
	private PPPluginLoadInfo	info;
	private Context				context;
	private PPIPluginLoader		loader;

	PluginApplicationLoadTask(PPPluginManager manager,
			PPPluginLoadInfo pluginLoadInfo, Context context,
			PPIPluginLoader loader) {
		this.manager = manager;
		this.info = pluginLoadInfo;
		this.context = context;
		this.loader = loader;
	}

	/**
	 * Creates the plugin application, then hands off to the manager whether or not creation
	 * succeeded.
	 */
	@Override
	public final void run() {
		long currentTimeMills = System.currentTimeMillis();
		// A false result leaves info.application null.
		boolean result = manager.installedStore.createPluginApplication(info);
		if (PPGalbeRa.DEBUG) {
			String flag2 = "PPPluginManager";
			StringBuilder sb = new StringBuilder();
			sb.append("loadPluginApplication successfully -> ");
			sb.append(result);
			Log.d(flag2, sb.toString());
		}
		// Called on both outcomes; the manager receives info with application possibly null.
		PPPluginManager.notifyLoadInfoReady(manager, context, info, loader);
		if (PPGalbeRa.DEBUG) {
			String flag = "PPPluginManager";
			StringBuilder sb = new StringBuilder();
			sb.append("load plugin application cost time ");
			sb.append(System.currentTimeMillis() - currentTimeMills);
			Log.w(flag, sb.toString());
		}
	}
}
