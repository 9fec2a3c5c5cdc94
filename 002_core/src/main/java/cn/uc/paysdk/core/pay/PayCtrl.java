/*
 * Picks and runs payment channels for an order. startPay builds an OrderInfo, and filterChannels
 * keeps the channels whose category threshold fits the amount and that the device supports. Next,
 * either the single non-operator channel is paid at once through doPay, or the order is stored in
 * PayContext and CoreDispatcher is asked to open the selection Activity. The channel chosen there
 * comes back through pay. Running transactions live in a concurrent map keyed by their toString
 * until their callback fires. cancelAll releases them all and empties the map.
 */
package cn.uc.paysdk.core.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.uc.paysdk.core.CoreDispatcher;
import cn.uc.paysdk.core.gateway.AuthResponse.PayCategory;
import cn.uc.paysdk.core.operator.AlipayTransaction;
import cn.uc.paysdk.core.operator.OperatorPayTransaction;
import cn.uc.paysdk.core.operator.PayTransaction;
import cn.uc.paysdk.core.protocol.response.auth.PayConfiguration;
import cn.uc.paysdk.core.util.EventTracker;
import cn.uc.paysdk.core.ui.PayContext;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.PackageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 支付控制器<br>
 *
 */
public class PayCtrl {
    /**
     * 类名
     */
    private static final String TAG = "PayCtrl";

    /**
     * 静态实例
     */
    private static PayCtrl instance = new PayCtrl();

    /**
     * 支付方式
     */
    public enum PayChannel {
        /**
         * 中国移动运营商支付
         */
        OPERATOR_CHINA_MOBILE("305"),
        /**
         * 中国联通运营商支付
         */
        OPERATOR_CHINA_UNICOM("306"),
        /**
         * 中国电信运营商支付
         */
        OPERATOR_CHINA_TELECOM("307"),
        /**
         * 支付宝支付
         */
        ALIPAY_201("201"),
        /**
         * 支付宝支付
         */
        ALIPAY_202("202"),
        /**
         * 支付宝支付
         */
        ALIPAY_207("207");

        /**
         * Channel code as it appears in the server's pay-type lists, for example "207".
         */
        private final String code;
        /**
         * Enum constants are single shared instances, so a config set here is seen process-wide.
         */
        private PayCategory config;

        private PayChannel(String code) {
            this.code = code;
            // Each constant registers itself under its code when the enum initialises, and this
            // map is what fromCode reads.
            channelsByCode.put(code, this);
        }

        /**
         * Looks up by constant name such as "ALIPAY_207", not by code. An unknown name throws
         * IllegalArgumentException.
         */
        public static PayChannel parse(String s) {
            return PayChannel.valueOf(PayChannel.class, s);
        }

        /**
         * Returns null for a code outside the six defined ones.
         */
        public static PayChannel fromCode(String s) {
            return channelsByCode.get(s);
        }

        public String getCode() {
            return code;
        }

        public void setConfig(PayCategory config) {
            this.config = config;
        }

        public PayCategory getConfig() {
            return this.config;
        }
    }

    /**
     * 支付方式的缓存
     */
    private static Map<String, PayChannel> channelsByCode = new HashMap<String, PayCtrl.PayChannel>();

    /**
     * 正在进行的支付
     */
    private final Map<String, PayTransaction> runningPayments = new ConcurrentHashMap<String, PayTransaction>();

    /**
     * 构造方法
     */
    private PayCtrl() {
    }

    /**
     * 创建一个支付流程
     * @param method 支付方式
     * @param context 上下文
     * @return 支付流程
     */
    private PayTransaction createPayment(PayChannel method, Context context, OrderInfo record) {
        // The switch covers all six constants, so a non-null method always yields a transaction. A
        // null method throws at the switch.
        PayTransaction payment = null;
        switch (method) {
        // 中国移动，联通，电信运营商通道，
            case OPERATOR_CHINA_MOBILE:
            case OPERATOR_CHINA_UNICOM:
            case OPERATOR_CHINA_TELECOM:
                payment = new OperatorPayTransaction(context, record);
                break;
            case ALIPAY_201:
            case ALIPAY_202:
            case ALIPAY_207:
                payment = new AlipayTransaction(context, record);
                break;
        }

        return payment;
    }

    /**
     * 根据订单情况过滤掉一些不合适的支付方式
     * @param record 订单
     * @return 可支付的方式列表
     */
    private static List<PayChannel> filterChannels(OrderInfo record) {
        // 获取支付渠道配置
        List<PayCategory> payCats = PayConfiguration.getInstance().getPayCategories();

        // A channel listed by two matching categories is added once per category, so it can appear
        // twice.
        List<PayChannel> optionalChannels = new ArrayList<PayCtrl.PayChannel>();
        for (PayCategory payCat : payCats) {
            // 是否为可选
            boolean isOptional = false;
            List<Double> thresholds = payCat.getValues();
            // The amount string is parsed with Double.valueOf on each comparison, so a non-numeric
            // amount throws NumberFormatException. Example: amount "10.00" becomes 10.0 and
            // matches a threshold of 10.0, and a threshold of 0 matches any amount.
            for (Double threshold : thresholds) { // 阈值为0或与订单金额相等
                if (threshold.doubleValue() == 0.0 //
                        || threshold.equals(Double.valueOf(record.getOrderAmount()))) {
                    isOptional = true;
                    break;
                }
            }

            if (!isOptional)
                continue;

            // Codes that fromCode does not know are skipped without error.
            List<String> cats = payCat.getPayTypes(); // 支付方式
            for (String cat : cats) {
                PayChannel channel = PayChannel.fromCode(cat);
                if (channel != null) {
                    boolean validCat = false;
                    // Operator codes pass only when the device supports operator pay, ALIPAY_207
                    // always passes, and 201 and 202 fall to default and are dropped.
                    switch (channel) {
                        case OPERATOR_CHINA_MOBILE:
                        case OPERATOR_CHINA_UNICOM:
                        case OPERATOR_CHINA_TELECOM:
                            if (PackageUtils.supportsOperatorPay(AppHolder.appContext)) {
                                validCat = true;
                            }
                            break;
                        case ALIPAY_207:
                            validCat = true;
                            break;
                        default:
                            break;
                    }
                    if (!validCat) {
                        continue;
                    }
                    optionalChannels.add(channel);
                    // 每个分类只取一个运营商渠道
                    if (isOperator(channel)) {
                        // Stops scanning this category after its first accepted operator code. For
                        // example, ["305","306","207"] yields only 305, while a leading 207 does
                        // not stop the scan.
                        break;
                    }
                } else
                    continue;
            }
        }

        return optionalChannels;
    }

    /**
     * 取消当前所有正在进行的支付
     */
    public static void cancelAll() {
        // Called on SDK exit through CommonCommander.
        instance.cancelRunning();
    }

    /**
     * 取消正在进行的流程
     */
    private void cancelRunning() {
        // The ConcurrentHashMap view can be iterated while release callbacks remove entries. clear
        // then drops anything left over.
        Collection<PayTransaction> payments = runningPayments.values();
        for (PayTransaction pt : payments) {
            pt.release();
        }
        runningPayments.clear();
    }

    /**
     * 执行Activity调度安排
     * @param workType 操作类型
     */
    private static void dispatchActivityWork(int workType) {
        // The Intent is wrapped in a Bundle under "intent" and given to the dispatcher's listener
        // as event 0. activity_work_type 0 is what SdkWebViewCtrl.onShow treats as opening the
        // selection page. NEW_TASK allows the Activity to be started from a non-Activity context
        // such as the application context.
        Intent intent = new Intent();

        Bundle data = new Bundle();
        data.putString("from", "core");
        data.putInt("activity_work_type", workType); // 框架层需要订单信息
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("data", data);
        Bundle bundle = new Bundle();
        bundle.putParcelable("intent", intent);

        CoreDispatcher.getInstance().getCallbackListener().callback(0, bundle);
    }

    /**
     * 回调接口
     *
     */
    public interface PayCallback {
        /**
         * 支付结果
         * @param status 支付状态 0:成功，1:失败，2:取消支付
         * @param remark 支付结果详细信息
         */
        public void onResult(int status, Bundle remark);
    }

    /**
     * 进行支付
     * @param aContext 上下文
     * @param aMethod 支付方式
     * @param aRecord app支付信息
     * @param aCallback 支付回调
     */
    private void doPay(final Context aContext, final PayChannel aMethod, final OrderInfo aRecord, final PayCallback aCallback) {
        final Context context = aContext;
        final PayChannel method = aMethod;
        final OrderInfo record = aRecord;
        final PayCallback callback = aCallback;
        // The numeric channel code is computed once and reused in both the confirm and result
        // events.
        final int payment = EventTracker.getChannelCode(method);
        EventTracker.logEvent("PayCtrl", "confirm_pay", "payment=" + payment + "&money=" + record.getOrderAmount());
        Logs.d("PaySequence", "doPay[orderId:" + record.getCpOrderId() + "][method:" + method.getCode() + "]");
        PayTransaction runningPayment = createPayment(method, context, record);
        // Keyed by the transaction's own toString, so the callback removes exactly this entry even
        // when several payments run together.
        final String key = runningPayment.toString();
        runningPayments.put(key, runningPayment);
        runningPayment.start(new PayCallback() {

            @Override
            public void onResult(final int status, final Bundle remark) {
                // Removed before anything else so that a later cancelAll does not release a
                // finished transaction.
                runningPayments.remove(key);
                // Result events are logged only when a callback exists. The direct path from
                // startPay passes null, so neither the result nor its event is reported from here.
                if (callback != null) {
                    // Status 2 is a cancel and logs no event. Status 0 logs pay_success and any
                    // other status logs pay_failure.
                    if (status != 2) {
                        EventTracker.logEvent("PayCtrl", status == 0 ? "pay_success" : "pay_failure", "order=" + record.getOrderId() + "&payment=" + payment
                                + "&money=" + record.getOrderAmount());
                    }
                    callback.onResult(status, remark);
                }
            }
        });
    }

    /**
     * 记录渠道列表 <br>
     * 包括订单各种信息，记录支付渠道信息，启动提醒选择支付的Activity
     */
    private void recordChannels(Context context, OrderInfo record, List<PayChannel> channels) {
        // Builds a comma-joined code list, for example [305, 207] becomes "305,207". An empty list
        // gives "", which onShow reads as no channels.
        String channelString = "";
        if (channels != null) {
            for (PayChannel channel : channels) {
                channelString += channel.getCode();
                // 分界符
                channelString += ",";
            }
            if (channelString.endsWith(",")) {
                channelString = channelString.substring(0, channelString.length() - 1);
            }
        }
        record.setPayChannels(channelString);
        // The order must be stored before the dispatch, because the selection page reads it from
        // PayContext when it opens.
        PayContext.setCurrentOrder(record);
        // 发起支付指令
        dispatchActivityWork(0);
    }

    /**
     * 开始一个完整的支付过程
     * @param context 上下文
     * @param appName 应用名称
     * @param cpOrderId cp订单号
     * @param orderAmount 订单金额
     * @param productName 订单名称
     * @param attachInfo 附加信息
     * @param notifyUrl 服务器回调URL
     */
    public static void startPay(Context context, String appName, String cpOrderId, String orderAmount, String productName, String attachInfo,String notifyUrl) {
        // Static entry point used by PayCommander. It runs on the shared instance so that the
        // running-payment map is the same one that cancelAll clears.
        EventTracker.logEvent("PayCtrl", "start_pay", "money=" + orderAmount);
        OrderInfo record = new OrderInfo();
        record.setAppName(appName); // 应用名称
        record.setCpOrderId(cpOrderId); // cp订单号
        record.setOrderAmount(orderAmount); // 订单金额
        record.setProductName(productName); // 订单名称
        record.setAttachInfo(attachInfo); // 附加信息
        record.setNotifyUrl(notifyUrl); // 服务器回调URL
        
        // With no channels, the selection page still opens, with an empty list.
        List<PayChannel> channels = filterChannels(record);
        
        // 没有一个可用的支付
        if (channels.size() == 0) {
            // 记录支付渠道信息，启动提醒选择支付的Activity
            instance.recordChannels(context, record, channels);
            // 只有一个可用的支付
        } else if (channels.size() == 1) {
            // 支持运营商支付的都先展示界面
            if (isOperator(channels.get(0))) {
                // 记录支付渠道信息，启动提醒选择支付的Activity
                instance.recordChannels(context, record, channels);
            } else {
                // Only ALIPAY_207 can reach this branch, since every other surviving channel is an
                // operator channel. It is paid without a callback.
                instance.doPay(context, channels.get(0), record, null);
            }
            // 有多个支付，则发起选择支付的activity
        } else {
            // Only the multi-channel case logs a choose_pay event before the page opens.
            EventTracker.logEvent("PayCtrl", "choose_pay", "");
            // 记录支付渠道信息，启动提醒选择支付的Activity
            instance.recordChannels(context, record, channels);
        }

    }

    /**
     * 进行支付
     * @param channelCode 支付渠道代码
     * @param record app支付信息
     * @param callback 支付回调
     */
    public static void pay(String channelCode, OrderInfo record, PayCallback callback) {
        // Called with the code picked on the selection page. An unknown code makes fromCode return
        // null, which createPayment cannot handle.
        instance.doPay(AppHolder.appContext, PayChannel.fromCode(channelCode), record, callback);
    }

    /**
     * 判定是否为运营商支付渠道
     * @param channel 支付渠道
     * @return true为运营商渠道
     */
    private static boolean isOperator(PayChannel channel) {
        // The channels passed in come from filterChannels, which adds only non-null values, so
        // channel is never null here.
        return channel.equals(PayChannel.OPERATOR_CHINA_MOBILE) // 中国移动
                || channel.equals(PayChannel.OPERATOR_CHINA_UNICOM) // 中国联通
                || channel.equals(PayChannel.OPERATOR_CHINA_TELECOM); // 中国电信
    }

}
