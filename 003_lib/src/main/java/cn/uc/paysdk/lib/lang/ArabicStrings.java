/*
 * Holds the Arabic texts of the pay screens in one static map, filled once when the class is
 * initialized and then read by key. The 22 keys match the Chinese and English tables, so a screen
 * can switch tables without any other change.
 */
package cn.uc.paysdk.lib.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay screens' texts in Arabic, by key.
 */
public class ArabicStrings {
    /**
     * The final modifier fixes only this reference; the HashMap itself stays writable, and a key
     * with no entry makes get return null.
     */
    public static final Map<String, String> STRINGS = new HashMap<String, String>();

    static {
        STRINGS.put("ExitPayTipView.body", "هل تريد إلغاء عملية الدفع هذه؟");
        STRINGS.put("ExitPayTipView.btnLeft", "إلغاء الدفع");
        STRINGS.put("ExitPayTipView.btnRight", "متابعة");
        STRINGS.put("NoPaytypeTipView.text", "لا توجد طريقة دفع متاحة");
        STRINGS.put("PayProResultView.btn", "موافق");
        STRINGS.put("PayProResultView.payProgress", "جارٍ الدفع، يرجى الانتظار…");
        STRINGS.put("PayProResultView.paySuccess", "تم الدفع بنجاح");
        STRINGS.put("PayProResultView.payFail", "فشل الدفع");
        STRINGS.put("PayTypeListView.paytypeSms", "فاتورة الهاتف");
        STRINGS.put("PayTypeListView.paytypeAliPay", "Alipay");
        STRINGS.put("PayTypeListView.title", "اختر طريقة الدفع");
        STRINGS.put("SmsPayBodyView.gameName", "اللعبة: ");
        STRINGS.put("SmsPayBodyView.paytype", "طريقة الدفع: ");
        STRINGS.put("SmsPayBodyView.payConfirm", "تأكيد الدفع");
        STRINGS.put("SmsSendFailView.sendTip", "تعذر إرسال الرسالة. أرسل الرسالة أدناه بنفسك لإتمام الدفع.");
        STRINGS.put("SmsSendFailView.btnLeft", "إلغاء");
        STRINGS.put("SmsSendFailView.btnRight", "إرسال رسالة");
        STRINGS.put("TopBottomFrameLy.bottom", "دفع آمن");
        // The carrier names keep their Latin-script form here, so these four entries read the same
        // as in the English table.
        STRINGS.put("CHINA_MOBILE", "China Mobile");
        STRINGS.put("CHINA_UNICOM", "China Unicom");
        STRINGS.put("CHINA_TELECOM", "China Telecom");
        STRINGS.put("CHINA_TIETONG", "China Tietong");
    }
}
