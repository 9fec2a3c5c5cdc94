/*
 * Runs one Alipay payment: it creates the order on the gateway, stores it in the local order
 * history and opens the Alipay pay flow. It then either reports failure to the app or puts the
 * trade on the shared query queue for polling. All the work runs in a task handed to TaskExecutor.
 * The PayCallback gets 0 when the trade was queued and 1 on any failure.
 */
package cn.uc.paysdk.core.operator;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.uc.paysdk.core.gateway.Gateway;
import cn.uc.paysdk.core.gateway.OrderRequest;
import cn.uc.paysdk.core.pay.OrderInfo;
import cn.uc.paysdk.core.pay.PayCtrl.PayCallback;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.notify.CPNotifyUtil;
import cn.uc.paysdk.core.notify.ShareVars;
import cn.uc.paysdk.core.result2.PayResult;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.TaskExecutor;

import com.alipay.sdk.app.PayTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

public class AlipayTransaction extends PayTransaction {
	private static final String TAG = "AlipayTransaction";

	public AlipayTransaction(Context context, OrderInfo order) {
		super(context, order);
	}

	/**
	 * Returns only the statusCode that PayResult parses from Alipay's raw result string. The cast
	 * requires AppHolder.appContext to be an Activity; otherwise it throws ClassCastException.
	 */
	private String payWithAlipay(String orderInfo) {
		Logs.d(TAG, "开始调用支付宝支付 : " + orderInfo);
		// AppHolder.appContext is the init Activity (AppHolder.init keeps it).
		PayTask alipay = new PayTask((Activity) AppHolder.appContext);
		// 调用支付宝支付并获取返回值
		String rawResult = alipay.pay(orderInfo);
		PayResult result = new PayResult(rawResult);

		Logs.d(TAG, "支付宝支付完成" + "[statusCode:" + result.statusCode + "]");
		return result.statusCode;
	}

	@Override
	public void start(final PayCallback callback) {
		TaskExecutor.executeTask(new Runnable() {
			@Override
			public void run() {
				Logs.d(TAG, "开始创建订单" + "[orderId:"
						+ order.getOrderId() + "]");
				// A null reply means order creation failed. The else branch then notifies the app
				// with a null trade id and reports 1.
				JSONObject retv = Gateway.request(new OrderRequest(order));

				if (retv != null) {
					Logs.d(TAG, "创建订单成功" + "[orderId:"
							+ order.getOrderId() + "]");
					String tradeId = retv.optString("trade_id");
					String orderTime = retv.optString("order_time");
					String payInfo = retv.optString("pay_info");

					//记录订单id
					order.setTradeId(tradeId);


					// Local creation time as 14 digits, year down to second, stored with the
					// trade. A null or empty extra data is saved as an empty string.
					String localOrderTime = new SimpleDateFormat("yyyyMMddHHmmss")
							.format(new Date());
					Logs.logTyped(TAG, "OrderResult", "rs=Succ&oid="
							+ order.getOrderId() + "&tid=" + tradeId);
					Logs.d(TAG, "向数据库中插入订单条目" + "[orderId:"
							+ order.getOrderId() + "]" + "[orderTime:"
							+ orderTime + "]" + "[localOrderTime:"
							+ localOrderTime + "]");
					HistoryOrderDao.insertOrder(AppHolder.appContext, tradeId,
							localOrderTime, TextUtils.isEmpty(order.getExtraData())?"":order.getExtraData());

					String payResult = payWithAlipay(payInfo);
					// Only the codes "6001" and "4000" count as an immediate failure. Every other
					// code, success included, leaves the final result to the server query queued
					// below.
					if ("6001".equals(payResult) // 交易取消
							|| "4000".equals(payResult)) {
						Logs.d(TAG, "支付失败"
								+ ", 通知CP,支付宝返回码[" + payResult
								+ "][orderId:" + order.getOrderId() + "]");
						CPNotifyUtil.notifyCP(AppHolder.appContext, tradeId,
								order.getProductName());
                        // 支付未成功，SDK直接回调
                        callback.onResult(1, null);
					} else {
						try {
							//开启订单轮询
							HashMap<String, JSONObject> tradeInfo = new HashMap<String, JSONObject>();
							// Queue entry keyed by the trade id. isQuery starts false, and the
							// server's order_time is kept alongside the trade id.
							JSONObject singleMap = new JSONObject();
							singleMap.put("isQuery", false);
							singleMap.put("orderId", tradeId);
							singleMap.put("order_time", orderTime);
							tradeInfo.put(tradeId, singleMap);
							Logs.d(TAG, "tradeId:[" + tradeId
									+ "]" + "[ordreId:" + order.getOrderId()
									+ "]" + "已经被加入查询队列，等待查询");
                            // 在SDK中维持订单队列
							ShareVars.pendingQueries.add(tradeInfo);
                            callback.onResult(0, null);
						} catch (Exception ex) {
							// If queuing fails, the error is logged and the callback gets 1, while
							// the history row inserted above remains.
							try {
								Logs.e(TAG, "订单：" + tradeId
										+ " 加入查询队列时除错，原因："
										+ ex.getMessage());
							} catch (Exception inner) {
								Logs.d(TAG, "订单加入查询队列时除错,"
										+ "输出错误日志时除错，原因："
										+ inner.getMessage());
							}
                            callback.onResult(1, null);
						}
					}
				} else {
					Logs.logTyped(TAG, "OrderResult", "rs=Fail&oid="
							+ order.getOrderId() + "&tid=");
					Logs.d(TAG, "创建订单失败"
							+ ", 通知CP" + "[orderId:"
							+ order.getOrderId() + "]");
					CPNotifyUtil.notifyCP(AppHolder.appContext, null,
							order.getProductName());
                    callback.onResult(1, null);
				}
			}
		});
	}

	@Override
	public void release() {
	}

}
