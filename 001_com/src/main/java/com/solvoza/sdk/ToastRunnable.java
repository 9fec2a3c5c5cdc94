/*
 * Shows a short toast with the given message; PPSingleSDK.showToast queues it through
 * PPGalbeRa.runDelay instead of running it directly.
 */
package com.solvoza.sdk;

import android.content.Context;
import android.widget.Toast;

class ToastRunnable implements Runnable {
    final PPSingleSDK sdk;
    final Context context;
    final String message;

    ToastRunnable(PPSingleSDK sdk, Context context, String message) {
        this.sdk = sdk;
        this.context = context;
        this.message = message;
    }

    public void run() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
