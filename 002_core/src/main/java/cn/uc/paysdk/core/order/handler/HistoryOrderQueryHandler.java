/*
 * Builds a handler that, for each message with what 0, re-queries every order that HistoryOrderDao
 * reports as pending and forwards successful results to the app. Unless the service has been
 * destroyed, the work runs on TaskExecutor. PayResultDispatcher then delivers each result to one
 * of two callbacks: the first stores the raw response and notifies through CPNotifyUtil, and the
 * second only logs. The handler posts no follow-up message of its own, so each pass needs a
 * message sent by its caller.
 */
package cn.uc.paysdk.core.order.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.paysdk.core.callback.OrderCallback;
import cn.uc.paysdk.core.history.HistoryOrder;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.notify.CPNotifyUtil;
import cn.uc.paysdk.core.result.PayResultDispatcher;
import cn.uc.paysdk.core.response.OrderQueryResponse;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;
import cn.uc.paysdk.lib.utils.TaskExecutor;

import java.util.ArrayList;

public class HistoryOrderQueryHandler {
	static private String logTag = "HistoryOrderQueryHandler";

	public static Handler createHandler(final Context context) {
		Handler handler = new Handler() {

			@Override
			public void handleMessage(final Message message) {
				if (message.what == 0) {
					if (IShareVarsOperater.isServiceDestroy()) {
						// Once the service is gone, queued messages of the same kind are dropped
						// and no query runs.
						this.removeMessages(message.what);
					} else {
						TaskExecutor.executeTask(new Runnable() {

							@Override
							public void run() {
								Logs.d(logTag, "service handeler" + message.what);
								try {
									ArrayList<HistoryOrder> list = HistoryOrderDao.getPendingOrders(IShareVarsOperater.getGlobalContext());

									if (list.size() > 0) {
										final int size = list.size();
										for (int i = 0; i < size; i++) {
											final HistoryOrder order = list.get(i);

											final String orderId = order.tradeId;

											Logs.d(logTag, "order in 30 minutes:" + orderId);

											// Each order is dispatched with its stored extInfo.
											// Any exception while loading or dispatching ends the
											// pass for the remaining orders, and nothing is
											// logged.
											PayResultDispatcher.dispatchResult(IShareVarsOperater.getGlobalContext(), orderId, order.extInfo,
													new OrderCallback() {

														@Override
														public void onResult(Object... resp) {
															OrderQueryResponse orderResp = (OrderQueryResponse) resp[0];

															HistoryOrderDao.updateQueryResult(IShareVarsOperater.getGlobalContext(),
																	orderId, orderResp.getRawResponse());

															// Remark is set after the raw response was stored,
															// so the order's extInfo reaches only the
															// notification, not the saved history row.
															orderResp.getOrderDetail().setRemark(order.extInfo);

															try {
																Logs.logTyped(logTag, "OrderQuery", "oid=" + orderId + "&qt=x&rs=Succ&desc=From 30m History");
															} catch (Exception e) {
																e.printStackTrace();
															}

															// The true flag marks this history re-query; the
															// real-time path in RealTimeOrderHandler passes
															// false for the same call.
															CPNotifyUtil.notifyCPOrderResult(IShareVarsOperater.getGlobalContext(), orderResp,
																	true);

														}

													}, new OrderCallback() {

														@Override
														public void onResult(Object... resp) {

															// A value that is not a query response, such as an
															// error, is logged as a failure. Otherwise the query
															// reached the server and is logged as a status error
															// with the order status, or "Unknown" when there is
															// no detail.
															if (resp.length > 0 && !(resp[0] instanceof OrderQueryResponse)) {
																Logs.logTyped(logTag, "OrderQuery", "oid=" + orderId + "&qt=x&rs=Fail&desc="
																		+ resp[0].toString());
															} else {
																OrderQueryResponse response = (OrderQueryResponse) resp[0];

																Logs.logTyped(
																		logTag,
																		"OrderQuery",
																		"oid="
																				+ orderId
																				+ "&qt=x&rs=Succ&desc=Order Status Error[Order Status:"
																				+ (response.getOrderDetail() != null ? response
																						.getOrderDetail().getOrderStatus() : "Unknown")
																				+ "]");
															}

														}

													});

										}

									}
								} catch (Exception e) {

								}

							}
						});

					}
				}
			}

		};

		return handler;
	}
}
