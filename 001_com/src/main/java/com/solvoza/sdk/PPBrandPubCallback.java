/*
 * Told when a brand display or exit window flow ends.
 */
package com.solvoza.sdk;

public interface PPBrandPubCallback {
    void onBrandPubCompleted();
}
