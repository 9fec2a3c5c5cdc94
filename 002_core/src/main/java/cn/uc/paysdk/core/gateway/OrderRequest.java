package cn.uc.paysdk.core.gateway;

import cn.uc.paysdk.core.pay.OrderInfo;

/**
 * Creates an order on the gateway; the answer carries trade_id, order_time and pay_info.
 */
public class OrderRequest extends BasePayRequest {
    static final String SERVICE_NAME = "cn.uc.paysdk.order.create";

    public OrderRequest(OrderInfo order) {
        super(order);
    }

    @Override
    public String getService() {
        return SERVICE_NAME;
    }
}
