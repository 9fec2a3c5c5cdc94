package com.pp.galbera.api;

import com.pp.galbera.info.PPPluginListInfo;
import com.pp.galbera.interfaces.PPIPluginUpdate;

final class PluginListInitTask implements Runnable {

	private PPPluginManager manager;
	private PPPluginListInfo info;
	private PPIPluginUpdate update;

	PluginListInitTask(PPPluginManager manager, PPPluginListInfo info,
			PPIPluginUpdate update) {
		this.manager = manager;
		this.info = info;
		this.update = update;
	}

	@Override
	public final void run() {
		// savePluginListInfo runs only once the info map has completed; otherwise false is reported
		// without applying the list.
		if (!manager.hadInitInfoMapCompleted()
				|| !PPPluginManager.savePluginListInfo(manager, info)) {
			PPPluginManager.notifyUpdateResult(false, update);
		} else {
			PPPluginManager.notifyUpdateResult(true, update);
		}
	}
}
