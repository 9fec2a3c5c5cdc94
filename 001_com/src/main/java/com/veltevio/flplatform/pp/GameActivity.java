/*
 * Each lifecycle callback calls super first and then forwards to the ChuKongSDK instance that
 * onCreate fetches into the inherited chuKongSDK field. A purchase stores its order id in the
 * static sOrderId and then opens the payment screen. PURCHASE_LISTENER, which GameApplication
 * registers with the SDK, reads that same field when a result arrives. So the result is reported
 * with whichever order id was stored last.
 */
package com.veltevio.flplatform.pp;

import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import com.solvoza.sdk.PPSingleSDK;
import com.veltevio.flplatform.R;
import com.veltevio.flplatform.core.ChuKongSDK;
import com.veltevio.flplatform.util.ItemEntity;
import com.veltevio.flplatform.util.JNIDelegateProxy;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game's activity: starts the platform bridge on the UI thread and hands it the lifecycle. A
 * purchase goes to the single-game SDK; its result goes back to the game, and the SDK exits with
 * the game.
 */
public class GameActivity extends Cocos2dxActivity {
    /** The order being paid, reported back with its result. */
    static String sOrderId;

    /** The single-game SDK's results: a paid order (type 101) is accepted; an error refuses the purchase. */
    static final SDKCallbackListener PURCHASE_LISTENER = new SDKCallbackListener() {
        @Override
        public void onSuccessful(int code, Response response) {
            // Only a successful response of type 101 reaches the game; any other success type is
            // dropped without a callback.
            if (response.getType() == 101) {
                // The message is overwritten before the data is handed on; only getData() travels
                // to the game.
                response.setMessage("00");
                JNIDelegateProxy.purchaseCallback(response.getData(), sOrderId, true);
            }
        }

        @Override
        public void onErrorResponse(SDKError error) {
            // The error goes to the game as a JSON text such as {"code":…,"msg":…}.
            JSONObject json = new JSONObject();
            try {
                json.put("code", error.getCode()).put("msg", error.getMessage());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The failure is reported even when building the JSON threw, in which case the text
            // holds only the fields put before the throw.
            JNIDelegateProxy.purchaseCallback(json.toString(), sOrderId, false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inherited static sContext is what ToastGlobeUtil uses, so it must point at the live
        // activity.
        sContext = this;
        // The other hooks dereference chuKongSDK, so it has to be set here before any of them
        // runs.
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
        // super is not called, so Back never finishes the activity by itself; the bridge decides
        // what happens.
        chuKongSDK.onBackPressed();
    }

    @Override
    public void onGoPurchase(ItemEntity item, String orderId) {
        // The id is stored before doPayment so that the listener can report it with the result.
        sOrderId = orderId;
        Intent pay = new Intent();
        pay.putExtra("product_name", item.getName());
        pay.putExtra("order_amount", item.getRmb());
        pay.putExtra("app_name", getString(R.string.app_name));
        pay.putExtra("cp_order_id", orderId);
        PPSingleSDK.getInstance().doPayment(this, pay);
    }

    @Override
    public void onExitGame() {
        PPSingleSDK.getInstance().exitSDK(this);
    }
}
