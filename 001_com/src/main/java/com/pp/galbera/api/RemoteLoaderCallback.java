/*
 * Binder callback for one RemoteLoadRequest. The remote side's load result becomes a
 * LoadFailureTask or a LoadSuccessTask, built from the request's context, loader and plugin class.
 * That task is handed to PPGalbeRa.runDelay instead of calling the loader directly from the binder
 * callback.
 */
package com.pp.galbera.api;

import android.content.Context;
import android.util.Log;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.interfaces.PPIPluginLoader;
import com.pp.galbera.proxy.aidl.PPIRemoteLoader;

final class RemoteLoaderCallback extends PPIRemoteLoader.Stub {
	private RemoteLoadRequest request;

	RemoteLoaderCallback(RemoteLoadRequest request) {
		this.request = request;
	}

	@Override
	public final void onRemotePluginLoadFailed(int error) {
		if (PPGalbeRa.DEBUG) {
			Log.d("PPPluginRemoteLoader", "onRemotePluginLoadFailed -> " + error);
		}

		RemoteServiceLoader mMgr = this.request.manager;
		Context mContext = this.request.context;
		PPIPluginLoader mLoader = this.request.loader;
		LoadFailureTask task = new LoadFailureTask(mLoader, mContext, error);
		PPGalbeRa.runDelay(task);
	}

	@Override
	public final void onRemotePluginLoadSuccessed(String pkgName) {
		if (PPGalbeRa.DEBUG) {
			Log.d("PPPluginRemoteLoader", "onRemotePluginLoadSuccessed -> " + pkgName);
		}

		RemoteServiceLoader mMgr = this.request.manager;
		Context mContext = this.request.context;
		Class mCls = this.request.pluginClass;
		PPIPluginLoader mLoader = this.request.loader;
		// Success uses the package name sent by the remote side, not the one the request was made
		// with.
		LoadSuccessTask task = new LoadSuccessTask(mMgr, mLoader, mContext, mCls, pkgName);
		PPGalbeRa.runDelay(task);
	}
}
