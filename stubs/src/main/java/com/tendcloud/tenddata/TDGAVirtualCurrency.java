/*
 * Stand-in for the game analytics service's charge events (outside code that cannot be had): it logs.
 */
package com.tendcloud.tenddata;

import android.util.Log;

public class TDGAVirtualCurrency {
    public static void onChargeRequest(String orderId, String iapId, double currencyAmount, String currencyType,
            double virtualCurrencyAmount, String paymentType) {
        Log.d(TalkingDataGA.TAG, "onChargeRequest " + orderId + " " + iapId + " " + currencyAmount + " "
                + currencyType + " " + virtualCurrencyAmount + " " + paymentType);
    }

    public static void onChargeSuccess(String orderId) {
        Log.d(TalkingDataGA.TAG, "onChargeSuccess " + orderId);
    }
}
