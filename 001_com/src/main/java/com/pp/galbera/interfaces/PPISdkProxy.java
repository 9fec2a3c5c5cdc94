package com.pp.galbera.interfaces;

import android.view.ViewGroup;

import com.pp.galbera.info.PPPluginListInfo;

import java.util.List;

/**
 * What the host provides the plugin framework: its bundled plugins, the plugin list from its
 * server, and the loading screen.
 */
public abstract class PPISdkProxy {
    /** Adds the host's bundled plugins (PPPluginInternalInfo) to the list. */
    public abstract void getPluginInternalInfoList(List list);

    /** Fetches the plugin list, on a worker thread; null when it cannot be had. */
    public abstract PPPluginListInfo getPluginListInfo(long timestamp);

    /** @return the loading screen built in the parent, or null for none */
    public abstract PPILoadActivity showLoadingActivity(ViewGroup parent, String packageName, String className);
}
