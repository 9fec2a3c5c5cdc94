/*
 * Stand-in for the brand publicity plugin (outside code that the plugin framework downloads and
 * loads). showBrandPubDialog shows a brand dialog for "time" ms; showBrandExitDialog asks whether to
 * leave. Either then answers the host with the method and, for the exit dialog, the choice. The
 * plugin's components note what reaches them in EVENTS.
 */
package com.pp.brandpub;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.pp.galbera.interfaces.PPIPluginProxyApi;
import com.pp.galbera.proxy.PPPluginApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrandPubApplication extends PPPluginApplication {
    /** What reached the plugin's components, in order. */
    public static final List<String> EVENTS = new ArrayList<String>();

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        EVENTS.add("app low memory");
    }

    @Override
    public Object initModelProxyImpl(Map params, final PPIPluginProxyApi api) {
        final Map<String, Object> answer = new HashMap<String, Object>();
        answer.put("method", params.get("method"));
        Activity activity = (Activity) params.get("activity");
        if ("showBrandPubDialog".equals(params.get("method"))) {
            final AlertDialog dialog = new AlertDialog.Builder(activity).setMessage("品牌展示").create();
            dialog.show();
            Object time = params.get("time");
            runDelay(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                    api.onPluginApiCallback(answer);
                }
            }, time instanceof Integer ? (Integer) time : 0);
        } else if ("showBrandExitDialog".equals(params.get("method"))) {
            DialogInterface.OnClickListener choice = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    answer.put("exit", which == DialogInterface.BUTTON_POSITIVE);
                    api.onPluginApiCallback(answer);
                }
            };
            new AlertDialog.Builder(activity).setMessage("确定退出游戏吗？").setPositiveButton("退出", choice)
                    .setNegativeButton("继续游戏", choice).show();
        }
        return null;
    }
}
