package com.pp.galbera.api;

import android.content.Context;
import android.util.Log;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.info.PPPluginInternalInfo;
import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.info.PPPluginUpdateInfo;
import com.pp.galbera.interfaces.PPIPluginLoader;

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
			Context ctx = this.context;
			String pkgName = this.packageName;
			PPIPluginLoader loaderListener = this.loader;
			int retry = this.retryCount;
			if (PPPluginManager.isPluginLoaded(this.manager, pkgName)) {
				PPPluginLoadInfo loadInfo = this.manager.getPluginLoadInfo(pkgName);
				PPPluginManager.notifyLoadInfoReady(this.manager, ctx, loadInfo, loaderListener);
			} else {
				if ((retry >= PPGalbeRa.getSdkConfig().getRequestRetryCnt(pkgName))) {
					if (PPGalbeRa.DEBUG) {
						Log.w("PPPluginManager", "retry loadPlugin 3 times, is that really you want ?");
					}
					PPPluginManager.notifyLoadResult(ctx, (this.manager.hadInitInfoMapCompleted() ? -6 : -5),
							loaderListener);
				} else {
					PPPluginLoadInfo loadInfo = new PPPluginLoadInfo();
					PPPluginInternalInfo curInfo = (PPPluginInternalInfo) this.manager.pluginInternalInfoMap
							.get(pkgName);
					if (!this.manager.hadInitInfoMapCompleted()) {
						if (PPGalbeRa.DEBUG) {
							Log.d("PPPluginManager", "hadInitInfoMapCompleted -> false, so retry init info map for times " + (retry + 1));
						}
						PPPluginManager.checkInstalledPlugin(this.manager, ctx, pkgName, curInfo, loadInfo, loaderListener, retry);
					} else {
						PPPluginUpdateInfo updateInfo = (PPPluginUpdateInfo) this.manager.pluginUpdateInfoMap
								.get(pkgName);
						if (updateInfo == null) {
							if (PPGalbeRa.DEBUG) {
								Log.d("PPPluginManager", "can not find update plugin info for packageName -> " + pkgName
										+ " , so refresh info map for times " + (retry + 1));
							}
							PPPluginManager.checkInstalledPlugin(this.manager, ctx, pkgName, curInfo, loadInfo, loaderListener, retry);
						} else if (updateInfo.isDeleted) {
							if (PPGalbeRa.DEBUG) {
								Log.d("PPPluginManager", "this update plugin info is deleted -> " + updateInfo);
							}
							PPPluginManager.notifyLoadResult(ctx, -12, loaderListener);
						} else if (updateInfo.checkValid()) {
							int check = this.manager.installedStore.loadPluginWithUpdate(updateInfo, curInfo, loadInfo);
							boolean isLoadInfoValid = loadInfo.valid();
							if (isLoadInfoValid) {
								PPPluginManager.notifyLoadSuccess(this.manager, ctx, loadInfo, loaderListener);
							}

							if (check == 1) {
								PPIPluginLoader loader = null;
								if (!isLoadInfoValid) {
									loader = loaderListener;
								}
								PPPluginManager.downloadPlugin(this.manager, ctx, updateInfo, loader);
							} else if (!isLoadInfoValid) {
								PPPluginManager.notifyLoadResult(ctx, check, loaderListener);
							}
						} else {
							if (PPGalbeRa.DEBUG) {
								Log.d("PPPluginManager", "this update plugin info is invalid -> " + updateInfo);
							}
							this.manager.removePluginUpdateInfo(pkgName);
							PPPluginManager.refreshPluginListInfo(this.manager);

							boolean doNew = this.manager.installedStore.loadPlugin(curInfo, loadInfo);
							if (doNew) {
								PPPluginManager.notifyLoadSuccess(this.manager, ctx, loadInfo, loaderListener);
							} else {
								PPPluginManager.notifyLoadResult(ctx, -10, loaderListener);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			PPPluginManager.notifyLoadResult(this.context, -1, this.loader);
		}
	}
}
