/*
 * Callback used by PluginUpdateQueueTask for each queued plugin; success and failure both call
 * dispatchNextUpdate, so one failed plugin does not stall the rest of the queue.
 */
package com.pp.galbera.api;

import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.interfaces.PPIPluginIntent;
import com.pp.galbera.interfaces.PPIPluginLoader;

final class PluginUpdateLoaderCallback
		implements
			PPIPluginLoader {

	private PluginUpdateQueueTask queueTask;

	PluginUpdateLoaderCallback(PluginUpdateQueueTask queueTask) {
		this.queueTask = queueTask;
	}

	@Override
	public final void onPluginLoadFailed(int errCode) {
		queueTask.dispatchNextUpdate();
	}

	@Override
	public final void onPluginLoadSuccessed(PPIPluginIntent launcher,
			PPPluginLoadInfo loadInfo) {
		queueTask.dispatchNextUpdate();
	}
}
