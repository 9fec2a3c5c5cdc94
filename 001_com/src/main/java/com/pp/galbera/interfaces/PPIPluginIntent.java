package com.pp.galbera.interfaces;

import android.content.Context;
import android.content.Intent;

/**
 * Starts a loaded plugin's components through the host's proxies.
 */
public interface PPIPluginIntent {
    void startActivity(Context context, Intent intent);

    void startLaunchActivity(Context context, int flags);

    void startService(Context context, Intent intent);
}
