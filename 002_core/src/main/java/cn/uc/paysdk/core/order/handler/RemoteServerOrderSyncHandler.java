/*
 * Every two minutes, pushes to the server through OrderSync the status of each order that
 * HistoryOrderDao lists as not yet synced. Creating the handler first asks the DAO to delete
 * already synced orders. Each message then runs a pass on TaskExecutor and schedules the next one,
 * until the service is destroyed.
 */
package cn.uc.paysdk.core.order.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.paysdk.core.history.HistoryOrder;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.response.OrderStatus;
import cn.uc.paysdk.core.gateway.OrderSync;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;
import cn.uc.paysdk.lib.utils.NetworkUtils;
import cn.uc.paysdk.lib.utils.TaskExecutor;

import java.util.ArrayList;

public class RemoteServerOrderSyncHandler {

	private static String logTag = "RemoteServerOrderSyncHandler";
	private static int syncIntervalMs = 2 * 60 * 1000;

	public static Handler createSyncHandler(final Context context) {

		HistoryOrderDao.deleteSyncedOrders();

		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				Logs.d(logTag, "sync order to service handeler" + message.what);

				if (IShareVarsOperater.isServiceDestroy()) {
					this.removeMessages(message.what);
				} else {

					TaskExecutor.executeTask(new Runnable() {

						@Override
						public void run() {
							try {

								// Without network the pass ends here, and the return skips the
								// scheduling at the end, so exactly one follow-up is posted.
								if (!NetworkUtils.isNetworkAvailable(IShareVarsOperater.getGlobalContext())) {
									sendEmptyMessageDelayed(0, syncIntervalMs);
									return;
								}

								ArrayList<HistoryOrder> list = HistoryOrderDao.getUnsyncedNotifyOrders(IShareVarsOperater.getGlobalContext());

								if (list.size() > 0) {
									final int size = list.size();
									for (int i = 0; i < size; i++) {
										final HistoryOrder order = list.get(i);
										final String orderId = order.tradeId;

										Logs.d(logTag, "sync order in 2 minutes:" + orderId);

										// The status sent is derived from the stored app response
										// cpResp. An order whose sync returns false stays unsynced
										// and is tried again two minutes later.
										boolean flag = OrderSync.sync(orderId, OrderStatus.fromQueryResult(order.cpResp));

										if (flag) {
											HistoryOrderDao.markServerSynced(IShareVarsOperater.getGlobalContext(), orderId);
										}
									}
								} else {
									Logs.d(logTag, "no orders need to sync to remote service");
								}

							} catch (Exception e) {
								Logs.e(logTag, "syncServiceOrderHandler comeout of exception：" + (e.getMessage() == null ? "" : e.getMessage()));
							}

							// Reached after both a normal pass and a logged exception, so the
							// cycle continues either way.
							sendEmptyMessageDelayed(0, syncIntervalMs);
						}

					});
				}
			}

		};

		return handler;
	}

}
