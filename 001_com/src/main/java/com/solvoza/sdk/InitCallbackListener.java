/*
 * Wraps the game's listener for payment SDK results, adds the SDK's own handling, and copies some
 * results to the extra listener that PayRunnable may set. Errors and each of three response types
 * take separate paths.
 */
package com.solvoza.sdk;

import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

class InitCallbackListener implements SDKCallbackListener {
    final PPSingleSDK sdk;
    final SDKCallbackListener listener;
    final Context context;

    InitCallbackListener(PPSingleSDK sdk, SDKCallbackListener listener, Context context1) {
        this.sdk = sdk;
        this.listener = listener;
        context = context1;
    }

    @Override
    public void onErrorResponse(SDKError error) {
        // Code -10000 is the code this SDK gives its own errors; their message, if any, shows as a
        // toast instead of reaching the game's listener.
        if (error.getCode() == -10000) {
            if (!TextUtils.isEmpty(error.getMessage())) {
                sdk.showToast(context, error.getMessage());
            }
        } else if (listener != null) {
            listener.onErrorResponse(error);
        }
        // The extra listener gets every error, including those shown as a toast, so a pending
        // loading dialog is still dismissed.
        if (sdk.extraListener != null) {
            sdk.extraListener.onErrorResponse(error);
        }
    }

    @Override
    public void onSuccessful(int i, final Response response) {
        switch (response.getType()) {
            case 100:
                // Caching type 100 lets later initSingleSDK calls replay it and lets payments skip
                // re-initialising.
                sdk.cachedResponse = response;
                if (listener != null) {
                    listener.onSuccessful(i, response);
                }
                if (sdk.extraListener != null) {
                    sdk.extraListener.onSuccessful(i, response);
                }
                break;
            case 101:
                if (listener != null) {
                    listener.onSuccessful(i, response);
                }
                // Type 101 results are also sent to the server as a payment log.
                sdk.reportResponse(response);
                break;
            case 102:
                if (listener != null) {
                    listener.onSuccessful(i, response);
                }
                break;
        }
    }
}
