package com.pp.galbera.api;

import android.content.Intent;

/**
 * Lets the caller adjust the launch intent, for example by adding extras or flags, before it is
 * started.
 */
public interface PPPluginManager$IIntentDefind {
    void onIntentDefind(Intent intent);
}
