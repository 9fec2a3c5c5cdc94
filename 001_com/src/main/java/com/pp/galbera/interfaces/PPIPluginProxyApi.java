package com.pp.galbera.interfaces;

import java.util.Map;

/**
 * The host's side of a plugin's model API: the plugin answers here.
 */
public interface PPIPluginProxyApi {
    void onPluginApiCallback(Map map);
}
