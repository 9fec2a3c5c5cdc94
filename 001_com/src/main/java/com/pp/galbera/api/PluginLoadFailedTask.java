/*
 * Delivers a load error code to the loader's onPluginLoadFailed, logging it when PPGalbeRa.DEBUG
 * is set.
 */
package com.pp.galbera.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.interfaces.PPIPluginLoader;

final class PluginLoadFailedTask
		implements
			Runnable {

	private int errCode;
	private PPIPluginLoader loader;
	private Context context;

	PluginLoadFailedTask(int errCode, PPIPluginLoader loader, Context context) {
		this.errCode = errCode;
		this.loader = loader;
		this.context = context;
	}

	@Override
	public final void run() {
		if (PPGalbeRa.DEBUG) {
			Log.d("PPPluginManager", "postLoaderFailed for errCode -> " + errCode);
		}
		// A null loader or a finishing calling Activity drops the error silently, so no callback
		// reaches a screen that is closing.
		if (loader == null || (context instanceof Activity) && ((Activity) context).isFinishing()) {
			return;
		} else {
			loader.onPluginLoadFailed(errCode);
			return;
		}
	}
}
