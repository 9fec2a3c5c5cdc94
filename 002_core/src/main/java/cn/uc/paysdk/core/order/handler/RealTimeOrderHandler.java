/*
 * Polls the order-query server for one order on a fixed backoff until the app accepts a result or
 * nine rounds pass. startPolling creates a handler on the calling thread, registers it in
 * HandlerController.handlers and posts message 0; each message runs a query on TaskExecutor
 * through PayResultDispatcher. A successful query stores the raw response, reports the status to
 * an optional PayResultListener and notifies the app. A failed query, or an app notification
 * returning false, goes to advanceRound, which posts the next message or ends polling.
 */
package cn.uc.paysdk.core.order.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.paysdk.core.callback.OrderCallback;
import cn.uc.paysdk.core.operator.HandlerController;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.notify.CPNotifyUtil;
import cn.uc.paysdk.core.notify.ShareVars;
import cn.uc.paysdk.core.result.PayResultDispatcher;
import cn.uc.paysdk.core.response.OrderQueryResponse;
import cn.uc.paysdk.lib.listener.PayResultListener;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.TaskExecutor;

import java.util.HashMap;

import org.json.JSONObject;

public class RealTimeOrderHandler extends OrderPollingBase {
	static String logTag = "RealTimeOrderHandler";

	/**
	 * Delay in seconds before each round, indexed by message what. The nine entries add up to 320
	 * s of waiting across rounds 0 to 8.
	 */
	static int retryDelaysSec[] = { 1, 4, 5, 10, 10, 30, 50, 80, 130 };

	public static void startPolling(final Context context, final HashMap<String, JSONObject> order) {

		final String orderId = order.keySet().iterator().next();
		// The order is a one-key map whose JSONObject may carry "ext_info" and "callback" entries.
		final JSONObject object = order.get(orderId);

		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message message) {

				final Message nextRoundMessage = new Message();
				// what + 1 is both the round number written as qt in the logs and the curtRound
				// passed to advanceRound; after message 0 fails, message 1 is posted 4 s later.
				nextRoundMessage.what = message.what + 1;

				final Handler self = this;

				TaskExecutor.executeTask(new Runnable() {

					@Override
					public void run() {
						String extQueryInfo = object.optString("ext_info", "");

						PayResultDispatcher.dispatchResult(context, orderId, extQueryInfo, new OrderCallback() {

							@Override
							public void onResult(Object... resp) {
								//查询成功
								Logs.d("PaySequence", "查询成功");
								OrderQueryResponse response = (OrderQueryResponse) resp[0];
								HistoryOrderDao.updateQueryResult(context, orderId, response.getRawResponse());

								try {
									Logs.logTyped(logTag, "OrderQuery", "oid=" + orderId + "&qt=" + nextRoundMessage.what + "&rs=Succ&desc=");
								} catch (Exception e) {
									e.printStackTrace();
								}

								//支付结果回调
								if (object.has("callback")) {
									// Status "00" reports true, "01" or "99" report false, and any
									// other status reports nothing. Because this runs on every
									// successful query, the listener can be called again in a
									// later round if the app notification keeps failing.
									PayResultListener callback = (PayResultListener) object.opt("callback");

									if (callback != null) {
										String orderStatus = response.getOrderDetail().getOrderStatus();
										if ("00".equalsIgnoreCase(orderStatus)) {
											callback.onPayResult(true);
										} else if ("01".equalsIgnoreCase(orderStatus) || "99".equalsIgnoreCase(orderStatus)) {
											callback.onPayResult(false);
										}
									}
								}

								boolean flag = CPNotifyUtil.notifyCPOrderResult(context, response, false);

								// A false return from the notification counts as a failed round
								// and is retried on the backoff.
								if (!flag) {
									RealTimeOrderHandler.advanceRound(context, ShareVars.pendingQueries, order, self, nextRoundMessage.what, RealTimeOrderHandler.retryDelaysSec);

									try {
										Logs.logTyped(logTag, "OrderQuery", "oid=" + orderId + "&qt=" + nextRoundMessage.what
												+ "&rs=Succ&desc=CP Response Fail[Order Query Try Later");
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else {
									// On success, queued next-round messages are removed and the
									// handler is unregistered, which ends polling.
									self.removeMessages(nextRoundMessage.what);

									HandlerController.handlers.remove(self);
								}
							}

						}, // 请求成功
								new OrderCallback() {

									@Override
									public void onResult(Object... resp) {
										if (resp.length > 0 && !(resp[0] instanceof OrderQueryResponse)) {
											Logs.logTyped(logTag, "OrderQuery",
													"oid=" + orderId + "&qt=" + nextRoundMessage.what + "&rs=Fail&desc=" + resp[0].toString());
										} else {

											OrderQueryResponse response = (OrderQueryResponse) resp[0];

											Logs.logTyped(logTag, "OrderQuery", "oid=" + orderId + "&qt=" + nextRoundMessage.what
													+ "&rs=Succ&desc=Order Status Error[Order Status:"
													+ (response.getOrderDetail() != null ? response.getOrderDetail().getOrderStatus() : "Unknown") + "]");
										}

										RealTimeOrderHandler.advanceRound(context, ShareVars.pendingQueries, order, self, nextRoundMessage.what,
												retryDelaysSec);

									}
								}//请求失败

						);

					}// end run
				});// end executeTask
			}
		};

		HandlerController.handlers.add(handler);

		// The first round waits retryDelaysSec[0], one second.
		handler.sendEmptyMessageDelayed(0, retryDelaysSec[0] * 1000);

	}
}
