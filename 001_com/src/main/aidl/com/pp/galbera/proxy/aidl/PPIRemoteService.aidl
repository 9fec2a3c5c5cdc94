// PPProxyLoadService in a remote process: loads plugins there and starts their components.
package com.pp.galbera.proxy.aidl;

import android.content.Intent;
import com.pp.galbera.proxy.aidl.PPIRemoteLoader;

interface PPIRemoteService {
    void loadLaunchActivity(String packageName, int flags);
    void loadPluginActivity(String packageName, in Intent intent);
    void loadPluginService(String packageName, in Intent intent);
    void loadRemotePlugin(String packageName, PPIRemoteLoader loader);
}
