/*
 * Dismisses a dialog and then runs an optional follow-up action, logging any exception instead of
 * throwing it.
 */
package com.solvoza.sdk;

import android.app.Dialog;
import android.util.Log;

class DismissDialogRunnable implements Runnable {
    final PPSingleSDK sdk;
    final Dialog dialog;
    final Runnable runnable;

    DismissDialogRunnable(PPSingleSDK sdk, Dialog dialog, Runnable runnable) {
        this.sdk = sdk;
        this.dialog = dialog;
        this.runnable = runnable;
    }

    public void run() {
        try {
            // The follow-up runs only when the dialog was showing, so a null or already closed
            // dialog drops it as well.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                if (runnable != null) {
                    runnable.run();
                }
            }
        } catch (Exception e) {
            Log.w("PPSingleSDK", "dismissDialog...", e);
        }
    }
}
