package com.pp.galbera.api;

import android.content.Context;

import com.pp.galbera.interfaces.PPIPluginLoader;

/**
 * Runs loadInfoStore.loadPlugin with the stored arguments on the executing thread.
 */
final class PluginLoadTask2 implements Runnable {

	private PPPluginManager	manager;
	private Context			context;
	private Class			pluginClass;
	private String			packageName;
	private PPIPluginLoader	loader;

	PluginLoadTask2(PPPluginManager manager, Context context,
			Class pluginClass, String packageName, PPIPluginLoader loader) {
		this.manager = manager;
		this.context = context;
		this.pluginClass = pluginClass;
		this.packageName = packageName;
		this.loader = loader;
	}

	@Override
	public final void run() {
		manager.loadInfoStore.loadPlugin(context, pluginClass, packageName, loader);
	}
}
