/*
 * Runs a payment request. If init has already succeeded, it pays at once. Otherwise it shows a
 * loading dialog and initialises again, letting DialogCallbackListener pay after a successful
 * init.
 */
package com.solvoza.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.uc.paysdk.face.commons.SDKError;

import com.app.channel.NetworkUtils;

class PayRunnable implements Runnable {

    final PPSingleSDK sdk;
    final Intent intent;
    final Activity activity;

    PayRunnable(PPSingleSDK sdk, Intent intent, Activity activity) {
        this.sdk = sdk;
        this.intent = intent;
        this.activity = activity;
    }

    public void run() {
        sdk.logCallPay();
        if (sdk.cachedResponse != null) {
            sdk.doPay(activity, intent);
        } else {
            if (sdk.extraListener != null) {
                // Any earlier extra listener gets an error first, so a dialog left over from a
                // previous attempt is dismissed before it is replaced.
                sdk.extraListener.onErrorResponse(new SDKError("", -10000));
            }
            if (NetworkUtils.getActiveNetworkInfoOrAny(activity) == null) {
                sdk.listener.onErrorResponse(new SDKError("网络连接异常,请检查网络或稍后再试", -10000));
            } else {
                Dialog dialog = sdk.showDialog(activity);
                // Set before initUcSdk, so the init result reaches this dialog's listener.
                sdk.extraListener = new DialogCallbackListener(this, dialog);
                sdk.initUcSdk(activity);
            }
        }
    }
}
