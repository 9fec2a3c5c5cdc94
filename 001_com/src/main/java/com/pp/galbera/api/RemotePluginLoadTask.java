/*
 * Wraps a single loadPlugin call on the manager's remoteServiceLoader as a Runnable, so the call
 * happens on whichever thread runs it. The remoteServiceLoader field is read when run executes,
 * not when the task is constructed.
 */
package com.pp.galbera.api;

import android.content.Context;

import com.pp.galbera.interfaces.PPIPluginLoader;

/**
 * Runs remoteServiceLoader.loadPlugin with the stored arguments on the executing thread.
 */
final class RemotePluginLoadTask implements Runnable {

	private PPPluginManager	manager;
	private Context			context;
	private Class			pluginClass;
	private String			packageName;
	private PPIPluginLoader	loader;

	RemotePluginLoadTask(PPPluginManager manager, Context context,
			Class pluginClass, String packageName, PPIPluginLoader loader) {
		this.manager = manager;
		this.context = context;
		this.pluginClass = pluginClass;
		this.packageName = packageName;
		this.loader = loader;
	}

	@Override
	public final void run() {
		manager.remoteServiceLoader.loadPlugin(context, pluginClass, packageName, loader);
	}
}
