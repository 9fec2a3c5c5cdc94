package com.veltevio.flplatform.util;

import android.widget.Toast;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Toasts through the game's global context; call on the UI thread.
 */
public class ToastGlobeUtil {
    public static void toastString(String text) {
        Toast.makeText(Cocos2dxActivity.sContext, text, Toast.LENGTH_SHORT).show();
    }
}
