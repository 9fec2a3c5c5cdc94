package com.pp.galbera.interfaces;

import com.pp.galbera.proxy.PPProxyLoadActivity;

/**
 * The loading screen shown while a plugin activity's plugin loads.
 */
public interface PPILoadActivity {
    void onLoadStarted(String packageName, String className);

    void onLoadSuccessed(String packageName, String className);

    void onLoadFailed(String packageName, String className, int errCode, PPProxyLoadActivity.PPILoadingImpl reload);
}
