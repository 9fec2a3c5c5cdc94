/*
 * Resources built by PluginLoader over a plugin's AssetManager with the host's display metrics and
 * configuration, keeping the plugin package name for identifier lookups.
 */
package com.pp.galbera.api;

import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

final class PluginResources extends Resources {

	private String packageName;

	PluginResources(AssetManager assetManager, DisplayMetrics metrics,
			Configuration config, String pkgName) {
		super(assetManager, metrics, config);
		this.packageName = pkgName;
	}

	// Always resolves identifiers in the plugin's own package
	@Override
	public final int getIdentifier(String name, String defType,
			String defPackage) {
		// defPackage is ignored even when set, so a lookup passing the host package still searches
		// the plugin's.
		return super.getIdentifier(name, defType, packageName);
	}
}
