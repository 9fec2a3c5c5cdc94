/*
 * Holds the English texts of the pay screens, keyed the same way as the Arabic and Chinese tables:
 * a view name and element joined by a dot, or a bare carrier name.
 */
package cn.uc.paysdk.lib.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay screens' texts in English, by key.
 */
public class EnglishStrings {
    /**
     * Any class can put or replace entries at run time, and a repeated put for one key keeps only
     * the last value.
     */
    public static final Map<String, String> STRINGS = new HashMap<String, String>();

    static {
        STRINGS.put("ExitPayTipView.body", "Are you sure you want to cancel this payment?");
        STRINGS.put("ExitPayTipView.btnLeft", "Cancel payment");
        STRINGS.put("ExitPayTipView.btnRight", "Continue");
        STRINGS.put("NoPaytypeTipView.text", "No payment method is available");
        STRINGS.put("PayProResultView.btn", "OK");
        STRINGS.put("PayProResultView.payProgress", "Paying, please wait…");
        STRINGS.put("PayProResultView.paySuccess", "Payment succeeded");
        STRINGS.put("PayProResultView.payFail", "Payment failed");
        STRINGS.put("PayTypeListView.paytypeSms", "Phone bill");
        STRINGS.put("PayTypeListView.paytypeAliPay", "Alipay");
        STRINGS.put("PayTypeListView.title", "Choose a payment method");
        // The gameName and paytype labels end in a colon and a space, so text joined directly
        // after them stays separated.
        STRINGS.put("SmsPayBodyView.gameName", "Game: ");
        STRINGS.put("SmsPayBodyView.paytype", "Payment method: ");
        STRINGS.put("SmsPayBodyView.payConfirm", "Confirm payment");
        STRINGS.put("SmsSendFailView.sendTip", "The SMS could not be sent. Send the message below yourself to pay.");
        STRINGS.put("SmsSendFailView.btnLeft", "Cancel");
        STRINGS.put("SmsSendFailView.btnRight", "Send SMS");
        STRINGS.put("TopBottomFrameLy.bottom", "Secure payment");
        STRINGS.put("CHINA_MOBILE", "China Mobile");
        STRINGS.put("CHINA_UNICOM", "China Unicom");
        STRINGS.put("CHINA_TELECOM", "China Telecom");
        STRINGS.put("CHINA_TIETONG", "China Tietong");
    }
}
