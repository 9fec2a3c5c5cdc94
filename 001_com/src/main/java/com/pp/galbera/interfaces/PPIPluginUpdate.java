package com.pp.galbera.interfaces;

/**
 * Told how a plugin list update ended.
 */
public interface PPIPluginUpdate {
    void onPluginUpdateSuccessed();

    void onPluginUpdateFailed();
}
