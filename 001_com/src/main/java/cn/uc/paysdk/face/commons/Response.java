package cn.uc.paysdk.face.commons;

/**
 * A result for the game: type 100 init, 101 pay result (data is the order JSON). For a pay result
 * the game writes its answer ("00" accepted, "01" refused) into the message.
 */
public class Response {
    private int type;
    private int status;
    private String data;
    private String tradeId;
    private String message;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getTradeId() {
        return tradeId;
    }

    public void setTradeId(String tradeId) {
        this.tradeId = tradeId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
