/*
 * Decides how to satisfy one load request for a package and reports the outcome to the
 * PPIPluginLoader through PPPluginManager's notify methods. An already loaded plugin is returned
 * at once. Otherwise the task checks the retry limit, the state of the info map and the package's
 * update info. It then loads with the update, starts a download, falls back to the installed copy,
 * or reports an error code. Any exception is reported as LOAD_FAILED.
 */
package com.pp.galbera.api;

import android.content.Context;
import android.util.Log;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.info.PPPluginInternalInfo;
import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.info.PPPluginUpdateInfo;
import com.pp.galbera.interfaces.PPIPluginLoader;
import com.pp.galbera.tag.PPPluginLoaderTag;

final class PluginLoadTask implements Runnable {
	private PPPluginManager manager;
	private Context context;
	private String packageName;
	private PPIPluginLoader loader;
	private int retryCount;

	PluginLoadTask(PPPluginManager mgr, Context context, String packageName, PPIPluginLoader loader,
			int retryCount) {
		this.manager = mgr;
		this.context = context;
		this.packageName = packageName;
		this.loader = loader;
		this.retryCount = retryCount;
	}

	@Override
	public final void run() {
		try {
			if (PPPluginManager.isPluginLoaded(this.manager, packageName)) {
				PPPluginLoadInfo loadInfo = this.manager.getPluginLoadInfo(packageName);
				PPPluginManager.notifyLoadInfoReady(this.manager, context, loadInfo, loader);
			} else {
				// retryCount counts earlier attempts. Once it reaches the configured retry count
				// for the package, the task stops and reports LOAD_PKG_NAME_ERR if the info map
				// has completed, else LOAD_INFO_MAP_ERR.
				if ((retryCount >= PPGalbeRa.getSdkConfig().getRequestRetryCnt(packageName))) {
					if (PPGalbeRa.DEBUG) {
						Log.w("PPPluginManager", "retry loadPlugin 3 times, is that really you want ?");
					}
					PPPluginManager.notifyLoadResult(context, (this.manager.hadInitInfoMapCompleted()
							? PPPluginLoaderTag.LOAD_PKG_NAME_ERR : PPPluginLoaderTag.LOAD_INFO_MAP_ERR), loader);
				} else {
					PPPluginLoadInfo loadInfo = new PPPluginLoadInfo();
					PPPluginInternalInfo curInfo = (PPPluginInternalInfo) this.manager.pluginInternalInfoMap
							.get(packageName);
					if (!this.manager.hadInitInfoMapCompleted()) {
						if (PPGalbeRa.DEBUG) {
							Log.d("PPPluginManager", "hadInitInfoMapCompleted -> false, so retry init info map for times " + (retryCount + 1));
						}
						// This branch and the missing-update-info branch both pass the unchanged
						// retryCount to checkInstalledPlugin. The debug text counts this as
						// attempt retryCount + 1.
						PPPluginManager.checkInstalledPlugin(this.manager, context, packageName, curInfo, loadInfo, loader, retryCount);
					} else {
						PPPluginUpdateInfo updateInfo = this.manager.pluginUpdateInfoMap
								.get(packageName);
						if (updateInfo == null) {
							if (PPGalbeRa.DEBUG) {
								Log.d("PPPluginManager", "can not find update plugin info for packageName -> " + packageName
										+ " , so refresh info map for times " + (retryCount + 1));
							}
							PPPluginManager.checkInstalledPlugin(this.manager, context, packageName, curInfo, loadInfo, loader, retryCount);
						} else if (updateInfo.isDeleted) {
							if (PPGalbeRa.DEBUG) {
								Log.d("PPPluginManager", "this update plugin info is deleted -> " + updateInfo);
							}
							PPPluginManager.notifyLoadResult(context, PPPluginLoaderTag.LOAD_INFO_DELETED, loader);
						} else if (updateInfo.checkValid()) {
							// loadPluginWithUpdate returns a status code and may fill loadInfo. A
							// valid loadInfo is reported as success at once, even when the status
							// also asks for a download.
							int check = this.manager.installedStore.loadPluginWithUpdate(updateInfo, curInfo, loadInfo);
							boolean isLoadInfoValid = loadInfo.valid();
							if (isLoadInfoValid) {
								PPPluginManager.notifyLoadSuccess(this.manager, context, loadInfo, loader);
							}

							if (check == PPPluginLoaderTag.LOAD_DOWNLOADABLE) {
								PPIPluginLoader downloadLoader = null;
								// The loader goes to the download only when nothing was loaded, so
								// a loader already told of success gets no second result from it.
								// Otherwise null is passed.
								if (!isLoadInfoValid) {
									downloadLoader = loader;
								}
								PPPluginManager.downloadPlugin(this.manager, context, updateInfo, downloadLoader);
							} else if (!isLoadInfoValid) {
								PPPluginManager.notifyLoadResult(context, check, loader);
							}
						} else {
							if (PPGalbeRa.DEBUG) {
								Log.d("PPPluginManager", "this update plugin info is invalid -> " + updateInfo);
							}
							// Update info that fails checkValid is dropped and the plugin list
							// refreshed before falling back to the installed copy.
							// LOAD_INFO_INVALID is reported if that load fails too.
							this.manager.removePluginUpdateInfo(packageName);
							PPPluginManager.refreshPluginListInfo(this.manager);

							boolean doNew = this.manager.installedStore.loadPlugin(curInfo, loadInfo);
							if (doNew) {
								PPPluginManager.notifyLoadSuccess(this.manager, context, loadInfo, loader);
							} else {
								PPPluginManager.notifyLoadResult(context, PPPluginLoaderTag.LOAD_INFO_INVALID, loader);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			PPPluginManager.notifyLoadResult(this.context, PPPluginLoaderTag.LOAD_FAILED, this.loader);
		}
	}
}
