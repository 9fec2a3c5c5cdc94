package com.pp.galbera.api;

import com.pp.galbera.info.PPPluginUpdateInfo;

final class PluginUpdateQueueTask implements Runnable {

	private PPPluginManager manager;
	private PPPluginUpdateInfo info;

	PluginUpdateQueueTask(PPPluginManager manager,
			PPPluginUpdateInfo updateInfo) {
		this.manager = manager;
		this.info = updateInfo;
	}

	/**
	 * Drops the finished head of the pending queue and loads the next; its callback calls back here
	 * to continue the chain.
	 */
	final void dispatchNextUpdate() {
		manager.pendingQueue.poll();
		startHead();
	}

	/**
	 * Loads the head of the pending queue, which stays there while it loads.
	 */
	private void startHead() {
		PPPluginUpdateInfo updateInfo = (PPPluginUpdateInfo) manager.pendingQueue
				.peek();
		if (updateInfo != null) {
			PPPluginManager.downloadPlugin(PPPluginManager.getInstance(),
					manager.hostContext, updateInfo,
					new PluginUpdateLoaderCallback(this));
		}
	}

	@Override
	public final void run() {
		// Deleted updates and ones without auto download are dropped.
		if (info.isDeleted || !info.autoDownload) {
			return;
		} else {
			// Only an empty queue starts dispatch; otherwise the update waits for the chain to
			// reach it.
			if (manager.pendingQueue.isEmpty()) {
				manager.pendingQueue.add(info);
				startHead();
			} else {
				manager.pendingQueue.offer(info);
			}
			return;
		}
	}
}
