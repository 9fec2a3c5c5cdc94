/*
 * Stand-in for the Alipay payment SDK (a billing service that cannot be had here). It answers
 * unpaid: the user cancelled (6001). Only a test may make it answer another status.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    /** The status the next payments answer; tests alone change it. */
    public static String nextStatus = "6001";
    /** The order info of the last payment. */
    public static String lastOrderInfo;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        lastOrderInfo = orderInfo;
        return "resultStatus={" + nextStatus + "};memo={};result={}";
    }
}
