/*
 * Checks ShareVars.pendingQueries once per second and starts real-time polling for each order that
 * is not yet being queried. Each entry is a one-key map from order id to a JSONObject. Its
 * "isQuery" flag is set to true before RealTimeOrderHandler.startPolling is called, so the next
 * tick skips it. Ticks stop being scheduled once the service is destroyed.
 */
package cn.uc.paysdk.core.order.handler;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.uc.paysdk.core.notify.ShareVars;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.protocol.IShareVarsOperater;

import java.util.HashMap;

import org.json.JSONObject;

public class OrderHeartBeatHandler {
	static private String logTag = "OrderHeartBeatHandler";
	public static int intervalMs = 1000;

	public static Handler createHandler(final Context context) {
		Handler handler = new Handler() {

			@Override
			public void handleMessage(Message message) {
				if (IShareVarsOperater.isServiceDestroy()) {
					this.removeMessages(message.what);
				} else {

					if (ShareVars.pendingQueries.size() > 0) {
						try {

							for (HashMap<String, JSONObject> item : ShareVars.pendingQueries) {
								String orderId = item.keySet().iterator().next();

								// getBoolean throws when "isQuery" is missing. The catch below
								// then abandons the rest of this tick's entries, which are tried
								// again one second later.
								if (!item.get(orderId).getBoolean("isQuery")) {
									Logs.d(logTag, "start query order:" + orderId);

									JSONObject objOrder = item.get(orderId);
									objOrder.put("isQuery", true);
									item.put(orderId, objOrder);

									RealTimeOrderHandler.startPolling(IShareVarsOperater.getGlobalContext(), item);

								}
							}

						} catch (Exception e) {
						}
					}

					this.sendEmptyMessageDelayed(0, intervalMs);
				}
			}
		};

		return handler;

	}

}
