package cn.uc.paysdk.core.pay;

/**
 * An order as the game asked for it. The game's order id is what the gateway gets as order_id;
 * the app name is shown as the game's name; the attach info travels back as the extra data.
 */
public class OrderInfo {
    private String appName;
    private String cpOrderId;
    private String orderAmount;
    private String productName;
    private String attachInfo;
    private String notifyUrl;
    private String payChannels = "";
    private String tradeId;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getGameName() {
        return appName;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getOrderId() {
        return cpOrderId;
    }

    public void setOrderAmount(String orderAmount) {
        this.orderAmount = orderAmount;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getAmount() {
        return orderAmount;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductName() {
        return productName;
    }

    public void setAttachInfo(String attachInfo) {
        this.attachInfo = attachInfo;
    }

    public String getAttachInfo() {
        return attachInfo;
    }

    public String getExtraData() {
        return attachInfo;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    /** @param payChannels the channel codes the order may use, joined by "," */
    public void setPayChannels(String payChannels) {
        this.payChannels = payChannels;
    }

    public String getPayChannels() {
        return payChannels;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }
}
