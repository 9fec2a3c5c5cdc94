/*
 * Once the loading dialog has closed, starts the payment saved in the listener's PayRunnable,
 * using its activity and intent.
 */
package com.solvoza.sdk;

class PayAfterDialogRunnable implements Runnable {
    final DialogCallbackListener callbackListener;

    PayAfterDialogRunnable(DialogCallbackListener listener) {
        callbackListener = listener;
    }

    public void run() {
        callbackListener.payRunnable.sdk.doPay(callbackListener.payRunnable.activity,
                callbackListener.payRunnable.intent);
    }
}
