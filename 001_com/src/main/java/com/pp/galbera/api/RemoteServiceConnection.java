/*
 * Receives connect and disconnect events for one plugin service class and package. The handling
 * moves onto the loader's SerialExecutor, so it is ordered with the request submissions that use
 * the same executor.
 */
package com.pp.galbera.api;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.proxy.aidl.PPIRemoteService;

final class RemoteServiceConnection implements ServiceConnection {
	final RemoteServiceLoader manager;
	final Class pluginClass;
	final String packageName;

	RemoteServiceConnection(RemoteServiceLoader loader, Class cls, String pkg) {
		this.manager = loader;
		this.pluginClass = cls;
		this.packageName = pkg;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder service) {
		// asInterface turns the raw binder into the PPIRemoteService interface used to run the
		// queued calls.
		PPIRemoteService remoteService = PPIRemoteService.Stub.asInterface(service);
		if (PPGalbeRa.DEBUG) {
			Log.d("PPPluginRemoteLoader", "onServiceConnected -> " + name.toString() + "  " + remoteService.toString());
		}

		ServiceConnectTask task = new ServiceConnectTask(this, remoteService);
		manager.executor.execute(task);
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		if (PPGalbeRa.DEBUG) {
			Log.d("PPPluginRemoteLoader", "onServiceDisconnected -> " + name.toString());
		}

		// A lost connection leads to a rebind of the same class and package.
		ServiceDisconnectTask task = new ServiceDisconnectTask(this);
		manager.executor.execute(task);
	}
}
