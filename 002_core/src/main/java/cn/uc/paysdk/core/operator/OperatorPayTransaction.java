/*
 * Runs a carrier SMS payment on a background task. It asks the gateway to create the order,
 * records the trade in the history table, then sends the returned pay_info entries as pairs of
 * number and text. Whatever the sending outcome, the trade is queued in ShareVars.pendingQueries
 * for a later status query before the callback is told.
 */
package cn.uc.paysdk.core.operator;

import android.content.Context;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;

import cn.uc.paysdk.core.gateway.Gateway;
import cn.uc.paysdk.core.gateway.OrderRequest;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.notify.CPNotifyUtil;
import cn.uc.paysdk.core.notify.ShareVars;
import cn.uc.paysdk.core.pay.OrderInfo;
import cn.uc.paysdk.core.pay.PayCtrl.PayCallback;
import cn.uc.paysdk.lib.app.AppHolder;
import cn.uc.paysdk.lib.logger.Logs;
import cn.uc.paysdk.lib.utils.TaskExecutor;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Carrier SMS payment (China Mobile 305, Unicom 306, Telecom 307): creates the order on the
 * gateway, whose pay_info lists the messages as [number, text, number, text, ...], and sends them.
 * The order is queued for query; all sent gives 0, and when sending fails the callback gets 2 with
 * the "sms" pairs not yet sent, for the player to send by hand; no order gives 1.
 */
public class OperatorPayTransaction extends PayTransaction {
	private static final String TAG = "OperatorPayTransaction";

	public OperatorPayTransaction(Context context, OrderInfo order) {
		super(context, order);
	}

	@Override
	public void start(final PayCallback callback) {
		TaskExecutor.executeTask(new Runnable() {
			@Override
			public void run() {
				JSONObject retv = Gateway.request(new OrderRequest(order));
				JSONArray payInfo = retv == null ? null : retv.optJSONArray("pay_info");
				// A null answer and an empty pay_info both count as no order: the game is notified
				// with a null result, nothing is stored, and the callback gets 1.
				if (payInfo == null || payInfo.length() == 0) {
					Logs.logTyped(TAG, "OrderResult", "rs=Fail&oid=" + order.getOrderId() + "&tid=");
					CPNotifyUtil.notifyCP(AppHolder.appContext, null, order.getProductName());
					callback.onResult(1, null);
					return;
				}
				String tradeId = retv.optString("trade_id");
				order.setTradeId(tradeId);
				Logs.logTyped(TAG, "OrderResult", "rs=Succ&oid=" + order.getOrderId() + "&tid=" + tradeId);
				HistoryOrderDao.insertOrder(AppHolder.appContext, tradeId,
						new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),
						TextUtils.isEmpty(order.getExtraData()) ? "" : order.getExtraData());
				ArrayList<String> sms = new ArrayList<String>();
				for (int i = 0; i < payInfo.length(); i++) {
					sms.add(payInfo.optString(i));
				}
				int sent = 0;
				try {
					// Each pass sends entries sent and sent+1, and on an exception sent stays at
					// the failed pair: with six entries and a failure on the second pair, sent
					// ends at 2. A trailing unpaired entry is never sent.
					for (; sent + 1 < sms.size(); sent += 2) {
						SmsManager.getDefault().sendTextMessage(sms.get(sent), null, sms.get(sent + 1), null, null);
					}
				} catch (Exception e) {
					Logs.e(TAG, "SMS not sent: " + e.getMessage());
				}
				try {
					JSONObject query = new JSONObject();
					query.put("isQuery", false);
					query.put("orderId", tradeId);
					query.put("order_time", retv.optString("order_time"));
					HashMap<String, JSONObject> tradeInfo = new HashMap<String, JSONObject>();
					tradeInfo.put(tradeId, query);
					ShareVars.pendingQueries.add(tradeInfo);
					// Continuing the example, 2+1 < 6 holds, so entries 2 to 5 go back under "sms"
					// with code 2.
					if (sent + 1 < sms.size()) {
						Bundle remark = new Bundle();
						remark.putStringArrayList("sms", new ArrayList<String>(sms.subList(sent, sms.size())));
						callback.onResult(2, remark);
						return;
					}
					callback.onResult(0, null);
				} catch (Exception e) {
					callback.onResult(1, null);
				}
			}
		});
	}

	@Override
	public void release() {
	}
}
