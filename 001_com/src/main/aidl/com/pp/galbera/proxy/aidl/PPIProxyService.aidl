// A plugin service hosted by PPProxyService, seen from its binder.
package com.pp.galbera.proxy.aidl;

import android.content.Intent;

interface PPIProxyService {
    IBinder getIPluginBinder(in Intent intent);
    void unbindPluginService(in Intent intent);
}
