package cn.uc.paysdk.core.callback;

/**
 * The outcome of an order query.
 */
public interface OrderCallback {
    void onResult(Object... resp);
}
