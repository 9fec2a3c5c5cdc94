/*
 * Creates the plugin's Application for a plugin whose load info is already filled, then hands that
 * info on through PPPluginManager.notifyLoadInfoReady, logging the elapsed time when
 * PPGalbeRa.DEBUG is set.
 */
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

	@Override
	public final void run() {
		long currentTimeMills = System.currentTimeMillis();
		// The boolean is only logged; notifyLoadInfoReady runs either way, and the outcome travels
		// in info.application, which PluginLoadResultTask checks before reporting success.
		boolean result = manager.installedStore.createPluginApplication(info);
		if (PPGalbeRa.DEBUG) {
			Log.d("PPPluginManager", "loadPluginApplication successfully -> " + result);
		}
		PPPluginManager.notifyLoadInfoReady(manager, context, info, loader);
		if (PPGalbeRa.DEBUG) {
			Log.w("PPPluginManager", "load plugin application cost time " + (System.currentTimeMillis() - currentTimeMills));
		}
	}
}
