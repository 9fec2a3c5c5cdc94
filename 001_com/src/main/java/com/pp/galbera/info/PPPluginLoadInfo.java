package com.pp.galbera.info;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.LayoutInflater;

import com.pp.galbera.interfaces.PPIPluginProxyApi;
import com.pp.galbera.proxy.PPPluginApplication;
import com.pp.galbera.proxy.PPProxyApplication;

import java.util.Map;

/**
 * A loaded plugin: its package, class loader, resources, theme, application and inflater. The
 * host's own package info and the process's proxy name are shared by all plugins.
 */
public class PPPluginLoadInfo {
    public static PackageInfo sHostInfo;
    public static String sProcessName;

    public PackageInfo packageInfo;
    public ClassLoader classLoader;
    public AssetManager assetManager;
    public Resources resources;
    public ApplicationInfo appInfo;
    public Resources.Theme appTheme;
    public PPPluginApplication application;
    public LayoutInflater layoutInflater;

    /** The plugin's application theme over its resources, or the platform's default theme. */
    public Resources.Theme getAppTheme(Context context) {
        Resources.Theme theme = resources.newTheme();
        theme.applyStyle(appInfo != null && appInfo.theme != 0 ? appInfo.theme : android.R.style.Theme_DeviceDefault, true);
        return theme;
    }

    public boolean valid() {
        return packageInfo != null && classLoader != null && resources != null && appInfo != null;
    }

    /**
     * @return a new instance of the plugin's class, or null when it cannot be made
     */
    public Object loadClass(String className) {
        try {
            return classLoader.loadClass(className).newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return an intent for the first activity the plugin declares, in the host's package, or
     * null when it declares none
     */
    public Intent getLaunchIntent() {
        if (packageInfo.activities == null || packageInfo.activities.length == 0) {
            return null;
        }
        return new Intent().setComponent(new ComponentName(PPProxyApplication.getHostContext().getPackageName(),
                packageInfo.activities[0].name));
    }

    public Object getModelProxyImpl(Map params, PPIPluginProxyApi api) {
        return application.initModelProxyImpl(params, api);
    }
}
