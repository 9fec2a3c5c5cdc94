/*
 * Refreshes the plugin list from the SDK proxy when the last sync is old enough, then, if retry
 * arguments were given, repeats the plugin load with the retry count raised by one.
 */
package com.pp.galbera.api;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.info.PPPluginListInfo;

final class PluginListUpdateTask implements Runnable {

	private PPPluginManager		manager;
	private PluginLoadParams	retryArgs;

	PluginListUpdateTask(PPPluginManager manager, PluginLoadParams retryArgs) {
		this.manager = manager;
		this.retryArgs = retryArgs;
	}

	@Override
	public final void run() {
		// refresh the plugin list at most once a minute
		if (System.currentTimeMillis() - manager.lastSyncTime > 0xea60L) {
			PPPluginListInfo listInfo = PPGalbeRa.getSdkProxy()
					.getPluginListInfo(PPPluginListInfo.sTimestamp);
			if (listInfo != null) {
				// lastSyncTime moves only when a list arrives, so after a failed fetch the next
				// run tries again at once.
				manager.lastSyncTime = System.currentTimeMillis();
				PPPluginManager.savePluginListInfo(manager, listInfo);
			}
		}
		if (retryArgs != null) {
			PluginLoadParams retry = retryArgs;
			retry.manager.loadPluginAsync(retry.context, retry.packageName,
					retry.loader, retry.retryCount + 1);
		}
	}
}
