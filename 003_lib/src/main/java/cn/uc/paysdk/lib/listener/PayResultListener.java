package cn.uc.paysdk.lib.listener;

/**
 * Told whether a queried order was paid.
 */
public interface PayResultListener {
	void onPayResult(boolean success);
}
