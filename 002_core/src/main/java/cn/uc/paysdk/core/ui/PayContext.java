package cn.uc.paysdk.core.ui;

import cn.uc.paysdk.core.pay.OrderInfo;

/**
 * The order the pay screen is showing; null before the first.
 */
public class PayContext {
    private static OrderInfo currentOrder;

    public static void setCurrentOrder(OrderInfo order) {
        currentOrder = order;
    }

    public static OrderInfo getCurrentOrder() {
        return currentOrder;
    }

    public static OrderInfo current() {
        return currentOrder;
    }

    public static OrderInfo getInstance() {
        return currentOrder;
    }
}
