// Told how loading a plugin in the remote process ended.
package com.pp.galbera.proxy.aidl;

interface PPIRemoteLoader {
    void onRemotePluginLoadSuccessed(String packageName);
    void onRemotePluginLoadFailed(int errCode);
}
