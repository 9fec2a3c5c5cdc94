/*
 * Waits for the payment SDK's init result while a loading dialog is on screen. Either way the
 * dialog is dismissed, and the payment starts only on success.
 */
package com.solvoza.sdk;

import android.app.Dialog;

import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

class DialogCallbackListener implements SDKCallbackListener {

    final PayRunnable payRunnable;
    final Dialog dialog;

    DialogCallbackListener(PayRunnable runnable, Dialog dialog) {
        payRunnable = runnable;
        this.dialog = dialog;
    }

    @Override
    public void onErrorResponse(SDKError error) {
        // A null follow-up means the dialog just closes and no payment runs.
        payRunnable.sdk.dismissDialog(dialog, null);
    }

    @Override
    public void onSuccessful(int i, final Response response) {
        payRunnable.sdk.dismissDialog(dialog, new PayAfterDialogRunnable(this));
    }
}
