package com.veltevio.flplatform.pp;

import android.content.Intent;
import android.os.Bundle;

import com.veltevio.flplatform.core.ChuKongSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: starts the platform bridge on the UI thread and hands it the lifecycle.
 */
public class GameActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        chuKongSDK = ChuKongSDK.getInstance();
        chuKongSDK.onActivityCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        chuKongSDK.onActivityNewIntent(intent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        chuKongSDK.onActivityStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        chuKongSDK.onActivityResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        chuKongSDK.onActivityPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        chuKongSDK.onActivityStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        chuKongSDK.onActivityDestroy();
    }

    @Override
    public void onBackPressed() {
        chuKongSDK.onBackPressed();
    }
}
