/*
 * Given to the loader after a successful load, it starts plugin activities and services from the
 * caller's context once ProxyIntentResolver.resolveProxyComponent has rewritten each intent using
 * the loaded plugin's info.
 */
package com.pp.galbera.api;

import android.content.Context;
import android.content.Intent;

import com.pp.galbera.interfaces.PPIPluginIntent;

final class PluginIntentLauncher implements PPIPluginIntent {

	private PluginLoadResultTask loadTask;

	PluginIntentLauncher(PluginLoadResultTask loadTask) {
		this.loadTask = loadTask;
	}

	@Override
	public final void startActivity(Context context, Intent intent) {
		ProxyIntentResolver.resolveProxyComponent(loadTask.info, intent);
		context.startActivity(intent);
	}

	@Override
	public final void startLaunchActivity(Context context, int flag) {
		Intent intent = loadTask.info.getLaunchIntent();
		ProxyIntentResolver.resolveProxyComponent(loadTask.info, intent);
		// setFlags replaces the intent's flags rather than adding to them.
		intent.setFlags(flag);
		context.startActivity(intent);
	}

	@Override
	public final void startService(Context context, Intent intent) {
		ProxyIntentResolver.resolveProxyComponent(loadTask.info, intent);
		context.startService(intent);
	}
}
