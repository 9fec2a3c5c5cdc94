/*
 * Status codes for payment results, matching the status values passed to PayCallback.onResult.
 */
package cn.uc.paysdk.core.pay;

public class PayResultCodes {

    /**
     * 支付回调结果，成功
     */
    public static final int CODE_SUCCESS = 0;

    /**
     * 支付回调结果，失败
     */
    public static final int CODE_FAILURE = 1;
    /**
     * 支付回调结果，取消
     */
    public static final int CODE_CANCEL = 2;
    
    
}
