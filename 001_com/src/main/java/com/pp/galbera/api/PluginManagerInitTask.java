/*
 * Fills the manager's internal plugin info map first and its update info map second.
 */
package com.pp.galbera.api;

final class PluginManagerInitTask implements Runnable {

	private PPPluginManager	manager;

	PluginManagerInitTask(PPPluginManager manager) {
		this.manager = manager;
	}

	@Override
	public final void run() {
		PPPluginManager.initPluginInternalInfoMap(manager);
		PPPluginManager.initPluginUpdateInfoMap(manager);
	}
}
