/*
 * A queued remote call that asks the remote service to load one plugin package, passing a
 * RemoteLoaderCallback that reports the result back to the loader.
 */
package com.pp.galbera.api;

import android.content.Context;
import android.os.RemoteException;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.interfaces.PPIPluginLoader;
import com.pp.galbera.proxy.aidl.PPIRemoteService;
import com.pp.galbera.tag.PPPluginLoaderTag;

final class RemoteLoadRequest extends RemoteCallTask {
	final RemoteServiceLoader manager;
	private String packageName;
	final Context context;
	final Class pluginClass;
	final PPIPluginLoader loader;

	RemoteLoadRequest(RemoteServiceLoader manager, String packageName, Context context, Class pluginClass,
			PPIPluginLoader loader) {

		this.manager = manager;
		this.packageName = packageName;
		this.context = context;
		this.pluginClass = pluginClass;
		this.loader = loader;
	}

	@Override
	final void invoke(PPIRemoteService service) throws RemoteException {
		try {
			RemoteLoaderCallback cb = new RemoteLoaderCallback(this);
			service.loadRemotePlugin(packageName, cb);
			return;
		} catch (RemoteException e) {
			// A RemoteException is reported to the loader as LOAD_REMOTE_ERR through a delayed
			// task and then rethrown, so the caller that ran this call also sees the failure.
			LoadFailureTask task = new LoadFailureTask(this.loader, this.context, PPPluginLoaderTag.LOAD_REMOTE_ERR);
			PPGalbeRa.runDelay(task);

			throw e;
		}
	}
}
