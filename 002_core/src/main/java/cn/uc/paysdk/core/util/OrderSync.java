/*
 * Offers an order notification entry point whose body ignores its arguments and returns at once.
 */
package cn.uc.paysdk.core.util;

import android.annotation.SuppressLint;
import android.content.Context;

public class OrderSync {
	private static final String TAG = "OrderNotificationUtil";

	@SuppressLint({ "SimpleDateFormat", "NewApi" })
	public static void sendOrderNotification(Context mContext, boolean isAlipay,
			String orderId, String price) {
		// no-op
	}

}
