/*
 * Reports the outcome of a plugin load: a missing Application becomes LOAD_INIT_APP_ERR through
 * notifyLoadResult; otherwise the loader receives the load info and a PluginIntentLauncher bound
 * to this task.
 */
package com.pp.galbera.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.interfaces.PPIPluginLoader;
import com.pp.galbera.tag.PPPluginLoaderTag;

final class PluginLoadResultTask
		implements
			Runnable {

	private PPPluginManager	manager;
	/**
	 * Package-visible because PluginIntentLauncher reads it to resolve each intent it starts.
	 */
	final PPPluginLoadInfo	info;
	private Context			context;
	private PPIPluginLoader	loader;

	PluginLoadResultTask(PPPluginManager manager,
			PPPluginLoadInfo pluginLoadInfo, Context context,
			PPIPluginLoader loader) {
		this.manager = manager;
		this.info = pluginLoadInfo;
		this.context = context;
		this.loader = loader;
	}

	@Override
	public final void run() {
		// PluginLoader.createPluginApplication sets application to null whenever it fails.
		if (info.application == null) {
			PPPluginManager.notifyLoadResult(context, PPPluginLoaderTag.LOAD_INIT_APP_ERR, loader);
		} else {
			if (PPGalbeRa.DEBUG) {
				Log.d(
						"PPPluginManager",
						(new StringBuilder("postLoaderSuccessed for result -> "))
								.append(info).toString());
			}
			// skip the callback when the calling activity is already finishing
			if (loader == null
					|| (context instanceof Activity)
					&& ((Activity) context).isFinishing()) {
				return;
			} else {

				// One launcher per successful result; it holds this task, so info stays reachable
				// for later starts.
				PluginIntentLauncher launcher = new PluginIntentLauncher(this);
				loader.onPluginLoadSuccessed(launcher, info);
				return;
			}
		}
	}
}
