/*
 * Runs on the loader's executor when a service connects. It caches the interface for the package,
 * drains the plugin class's pending queue through it (creating an empty queue if none exists) and
 * rebinds if a call fails.
 */
package com.pp.galbera.api;

import com.pp.galbera.proxy.aidl.PPIRemoteService;
import com.pp.galbera.concurrent.CircularQueue;

final class ServiceConnectTask implements Runnable {
	private RemoteServiceConnection connection;
	private PPIRemoteService service;

	ServiceConnectTask(RemoteServiceConnection mConn, PPIRemoteService mService) {
		this.connection = mConn;
		this.service = mService;
	}

	@Override
	public final void run() {
		this.connection.manager.remoteServices.put(this.connection.packageName, this.service);
		CircularQueue queue = (CircularQueue) this.connection.manager.pendingQueues.get(this.connection.pluginClass);
		if (queue == null) {
			queue = new CircularQueue();
			this.connection.manager.pendingQueues.put(this.connection.pluginClass, queue);
		}
		if (!RemoteServiceLoader.drainQueue(service, queue)) {
			RemoteServiceLoader.rebindRemoteService(this.connection.manager, this.connection.pluginClass,
					this.connection.packageName);
		}
	}
}
