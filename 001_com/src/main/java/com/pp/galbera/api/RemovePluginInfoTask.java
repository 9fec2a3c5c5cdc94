/*
 * Removes one package's update entry from a copy of the manager's update-info values and writes
 * the remaining entries to the host's list-info file, keeping the existing timestamp.
 */
package com.pp.galbera.api;

import android.util.Log;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.info.PPPluginListInfo;

import java.util.ArrayList;

final class RemovePluginInfoTask implements Runnable {
	private PPPluginManager manager;
	private String packageName;

	RemovePluginInfoTask(PPPluginManager manager, String packageName) {
		this.manager = manager;
		this.packageName = packageName;
	}

	@Override
	public final void run() {
		// 删除本地版本更新信息
		if (PPGalbeRa.DEBUG) {
			Log.d("PPPluginManager", "removePluginUpdateInfo -> "
					+ packageName);
		}
		// Nothing is written until the info map has finished loading.
		if (manager.hadInitInfoMapCompleted()){
			ArrayList list = new ArrayList(
					manager.pluginUpdateInfoMap.values());
			// If packageName has no entry, get returns null and the copied list keeps all entries.
			list.remove(manager.pluginUpdateInfoMap.get(packageName));
			PPPluginListInfo listInfo = PPPluginListInfo.createListInfo(
					PPPluginListInfo.sTimestamp, list);
			// A null list info means no file write.
			if (listInfo != null) {
				PluginFileHandler.writeObject(
						PPPluginListInfo.getListInfoPath(manager.hostContext),
						listInfo);
			}
		}
	}
}
