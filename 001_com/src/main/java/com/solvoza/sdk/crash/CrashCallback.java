/*
 * Called by CrashHandler with a CrashException wrapping a classified crash.
 */
package com.solvoza.sdk.crash;

public interface CrashCallback {

    void onCrash(Thread t, Throwable e);
}
