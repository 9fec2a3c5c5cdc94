/*
 * Reports an update outcome to a PPIPluginUpdate, calling the success or failure callback
 * according to the stored flag, and does nothing when no updater was given.
 */
package com.pp.galbera.api;

import com.pp.galbera.interfaces.PPIPluginUpdate;

final class PluginUpdateNotifier implements Runnable {
	private PPIPluginUpdate targetUpdater;
	private boolean updateResult;

	PluginUpdateNotifier(PPIPluginUpdate updater, boolean result) {
		this.targetUpdater = updater;
		this.updateResult = result;
	}

	@Override
	public final void run() {
		if (this.targetUpdater != null) {
            if (this.updateResult) {
                targetUpdater.onPluginUpdateSuccessed();
            } else {
                targetUpdater.onPluginUpdateFailed();
            }
        }
	}
}
