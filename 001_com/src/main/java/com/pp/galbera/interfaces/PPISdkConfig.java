package com.pp.galbera.interfaces;

/**
 * The host's settings for the plugin framework.
 */
public abstract class PPISdkConfig {
    public abstract String getLocalProcessName();

    public abstract int getNotifiyIconId();

    public abstract String getHostVersionName();

    public abstract int getHostVersionCode();

    /** How often a plugin download is tried. */
    public int getDownloadRetryCnt(String packageName) {
        return 3;
    }

    /** How often loading a plugin is retried after a list update. */
    public int getRequestRetryCnt(String packageName) {
        return 3;
    }
}
