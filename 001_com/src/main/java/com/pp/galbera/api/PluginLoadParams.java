/*
 * Holds in final fields the arguments of one plugin load: the manager, context, package name, the
 * loader to notify and the count of attempts already made.
 */
package com.pp.galbera.api;

import android.content.Context;

import com.pp.galbera.interfaces.PPIPluginLoader;

final class PluginLoadParams {
	final PPPluginManager manager;
	final Context context;
	final String packageName;
	final PPIPluginLoader loader;
	final int retryCount;

	PluginLoadParams(PPPluginManager manager, Context context, String packageName, PPIPluginLoader loader,
			int retryCount) {
		this.manager = manager;
		this.context = context;
		this.packageName = packageName;
		this.loader = loader;
		this.retryCount = retryCount;
	}
}
