/*
 * Queries an order's status with OrderQuery.query and passes the answer to one of two callbacks.
 * If the answer is an OrderQueryResponse with status "ok" (case ignored) and its order detail
 * status is "00", "01" or "99", it goes to successCallback. If the status is "ok" but the order
 * status is anything else, the raw response is first stored through
 * HistoryOrderDao.updateQueryResult, then the answer goes to failCallback. A status other than
 * "ok", or an answer of another type, goes straight to failCallback.
 */
package cn.uc.paysdk.core.result;

import android.content.Context;

import cn.uc.paysdk.core.gateway.OrderQuery;
import cn.uc.paysdk.core.callback.OrderCallback;
import cn.uc.paysdk.core.history.HistoryOrderDao;
import cn.uc.paysdk.core.response.OrderQueryResponse;

public class PayResultDispatcher {

    private static final String CODE_SUCCESS = "00";
    private static final String CODE_PENDING = "01";
    private static final String CODE_FAILURE = "99";

    public static void dispatchResult(Context context, String tradeId,
            String extra, OrderCallback successCallback,
            OrderCallback failCallback) {
        // 查询订单状态
        Object response = OrderQuery.query(tradeId);
        if (response instanceof OrderQueryResponse) {
            OrderQueryResponse orderQueryResponse = (OrderQueryResponse) response;
            if (orderQueryResponse != null
                    && "ok"
                            .equalsIgnoreCase(orderQueryResponse.getStatus())) {
                // 查询成功
                if (CODE_PENDING.equalsIgnoreCase(orderQueryResponse
                        .getOrderDetail().getOrderStatus())
                        || CODE_FAILURE.equalsIgnoreCase(orderQueryResponse
                                .getOrderDetail().getOrderStatus())
                        || CODE_SUCCESS.equalsIgnoreCase(orderQueryResponse
                                .getOrderDetail().getOrderStatus())) {
                    // 完成订单的各状态
                    orderQueryResponse.getOrderDetail().setRemark(extra);
                    // The remark is replaced with extra before successCallback sees the response,
                    // and the return skips the storing and failure path below.
                    successCallback.onResult(orderQueryResponse);
                    return;
                }
            }

            // 查询成功但结果码不是已知状态时，保存查询结果
            if (orderQueryResponse != null
                    && "ok".equalsIgnoreCase(orderQueryResponse.getStatus())) {
                HistoryOrderDao.updateQueryResult(context, tradeId,
                        orderQueryResponse.getRawResponse());
            }
            failCallback.onResult(response);

        } else {
            failCallback.onResult(response);
        }
    }

}
