/*
 * Stand-in for the brand publicity plugin's activity: shows the plugin's brand page.
 */
package com.pp.brandpub;

import android.os.Bundle;
import android.widget.TextView;

import com.pp.galbera.proxy.PPPluginActivity;

public class BrandPubActivity extends PPPluginActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView page = new TextView(this);
        page.setText("品牌活动");
        setContentView(page);
        BrandPubApplication.EVENTS.add("activity created");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BrandPubApplication.EVENTS.add("activity destroyed");
    }
}
