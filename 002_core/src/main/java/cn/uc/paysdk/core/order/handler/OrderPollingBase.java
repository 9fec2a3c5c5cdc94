/*
 * Schedules the next polling round for an order on its handler, or, once the delay table is used
 * up, ends polling and marks the order in history.
 */
package cn.uc.paysdk.core.order.handler;

import android.content.Context;
import android.os.Handler;

import cn.uc.paysdk.core.operator.HandlerController;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.lib.logger.Logs;

import java.util.HashMap;
import java.util.Vector;

import org.json.JSONObject;

public class OrderPollingBase {
	protected static void advanceRound(Context context, Vector<HashMap<String, JSONObject>> pendingQueries,
			HashMap<String, JSONObject> order, Handler handler, int curtRound, int[] delaysSec) {
		String orderId = order.keySet().iterator().next();

		// curtRound counts the rounds already run. With nine delays, curtRound 3 posts message 3
		// after 10 s, and curtRound 9 removes the order from pendingQueries and the handler from
		// HandlerController.
		if (curtRound >= delaysSec.length) {
			Logs.d("PaySequence", "实时订单轮训结束,");
			handler.removeMessages(curtRound);

			pendingQueries.remove(order);

			HandlerController.handlers.remove(handler);

			HistoryOrderDao.markThirtyMinsOrder(context, orderId);
		} else {
			Logs.d("PaySequence", "实时订单开始下一轮轮训：" + curtRound);
			handler.sendEmptyMessageDelayed(curtRound, delaysSec[curtRound] * 1000);
		}
	}

}
