/*
 * Stand-in for the Cocos2d-x game engine's activity (the engine cannot be had here). It holds only
 * the members this project's code calls: the global context, the bridge field, the emulator check
 * and the game hooks that the app's activity overrides. It renders nothing.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.veltevio.flplatform.core.ChuKongSDK;
import com.veltevio.flplatform.util.ItemEntity;

public abstract class Cocos2dxActivity extends Activity {
    public static Context sContext;
    public ChuKongSDK chuKongSDK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new Cocos2dxGLSurfaceView(this));
    }

    public static boolean isAndroidEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("robolectric")
                || Build.PRODUCT.contains("sdk");
    }

    /** @return true when the activity shows its own exit dialog */
    public boolean onExitGameDialog() {
        return false;
    }

    public void onExitGame() {
    }

    public void onGoLogin() {
    }

    public void onGoLogout() {
    }

    public void onGoSwitchUser() {
    }

    public void onGoPurchase(ItemEntity item, String orderId) {
    }

    public void onShowTool(String jsonStr) {
    }

    public void invokeLog(String jsonStr) {
    }

    public void onShowMoreGame() {
    }

    public void chouJian() {
    }
}
