package com.pp.galbera.interfaces;

import com.pp.galbera.info.PPPluginLoadInfo;

/**
 * Told, on the main thread, how loading a plugin ended.
 */
public interface PPIPluginLoader {
    void onPluginLoadSuccessed(PPIPluginIntent intent, PPPluginLoadInfo loadInfo);

    void onPluginLoadFailed(int errCode);
}
