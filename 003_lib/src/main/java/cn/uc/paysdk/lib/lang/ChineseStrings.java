/*
 * Holds the Chinese texts of the pay screens in one static map keyed by screen and element, as in
 * "ExitPayTipView.body", plus four carrier keys with no prefix. The block below fills it once, at
 * class initialization.
 */
package cn.uc.paysdk.lib.lang;

import java.util.HashMap;
import java.util.Map;

/**
 * The pay screens' texts in Chinese, by key.
 */
public class ChineseStrings {
    /**
     * A key not put below yields null, since HashMap.get supplies no fallback text.
     */
    public static final Map<String, String> STRINGS = new HashMap<String, String>();

    static {
        STRINGS.put("ExitPayTipView.body", "确定要放弃本次支付吗？");
        STRINGS.put("ExitPayTipView.btnLeft", "放弃");
        STRINGS.put("ExitPayTipView.btnRight", "继续支付");
        STRINGS.put("NoPaytypeTipView.text", "暂无可用的支付方式");
        STRINGS.put("PayProResultView.btn", "确定");
        STRINGS.put("PayProResultView.payProgress", "正在支付，请稍候…");
        STRINGS.put("PayProResultView.paySuccess", "支付成功");
        STRINGS.put("PayProResultView.payFail", "支付失败");
        STRINGS.put("PayTypeListView.paytypeSms", "话费支付");
        STRINGS.put("PayTypeListView.paytypeAliPay", "支付宝");
        STRINGS.put("PayTypeListView.title", "选择支付方式");
        // These labels end in a full-width colon, so a value shown right after them needs no
        // separator of its own.
        STRINGS.put("SmsPayBodyView.gameName", "游戏名称：");
        STRINGS.put("SmsPayBodyView.paytype", "支付方式：");
        STRINGS.put("SmsPayBodyView.payConfirm", "确认支付");
        STRINGS.put("SmsSendFailView.sendTip", "短信发送失败，请手动发送以下短信完成支付");
        STRINGS.put("SmsSendFailView.btnLeft", "取消");
        STRINGS.put("SmsSendFailView.btnRight", "发送短信");
        STRINGS.put("TopBottomFrameLy.bottom", "安全支付");
        STRINGS.put("CHINA_MOBILE", "中国移动");
        STRINGS.put("CHINA_UNICOM", "中国联通");
        STRINGS.put("CHINA_TELECOM", "中国电信");
        STRINGS.put("CHINA_TIETONG", "中国铁通");
    }
}
