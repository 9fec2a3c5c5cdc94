/*
 * Runs on the loader's executor after a disconnect and rebinds the plugin class's service, first
 * dropping the cached interface for its package.
 */
package com.pp.galbera.api;

final class ServiceDisconnectTask implements Runnable {
	private RemoteServiceConnection connection;

	ServiceDisconnectTask(RemoteServiceConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		RemoteServiceLoader.rebindRemoteService(this.connection.manager, this.connection.pluginClass,
				this.connection.packageName);
	}
}
