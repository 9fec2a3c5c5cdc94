/*
 * Plain data holder with public fields and no behavior of its own.
 */
package cn.uc.paysdk.core.history;

/**
 * A row of t_HistoryOrder.
 */
public class HistoryOrder {
    public int id;
    public String tradeId;
    public String cpResp;
    public String queryResult;
    public String extInfo;
    public String orderTime;
}
