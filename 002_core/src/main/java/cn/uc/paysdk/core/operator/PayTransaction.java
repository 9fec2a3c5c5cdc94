package cn.uc.paysdk.core.operator;

import android.content.Context;

import cn.uc.paysdk.core.pay.OrderInfo;
import cn.uc.paysdk.core.pay.PayCtrl.PayCallback;

/**
 * One payment of an order through one channel.
 */
public abstract class PayTransaction {
	protected Context context;
	protected OrderInfo order;

	public PayTransaction(Context context, OrderInfo order) {
		this.context = context;
		this.order = order;
	}

	/**
	 * Starts the payment; the callback gets 0 paid or queued for query, 1 failed, 2 not sent.
	 */
	public abstract void start(PayCallback callback);

	public abstract void release();
}
