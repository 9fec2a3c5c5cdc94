/*
 * Executor task: with network it sends the next container unless one is in flight; without network
 * it fails the whole cache queue.
 */
package com.pp.statlogger.sender;

import com.pp.statlogger.net.NetworkUtils;

class ActiveSendTask implements Runnable {
	final StatSender sender;

	ActiveSendTask(StatSender sender) {
		this.sender = sender;
	}

	@Override
	public void run() {
		if (NetworkUtils.isNetworkConnected(this.sender.getContext())) {
			this.sender.sendNext();
		} else {
			this.sender.flushCacheQueue();
		}
	}
}
