package cn.uc.paysdk.core.response;

/**
 * What the game answered for a paid order: the code stored in t_HistoryOrder.CPResp ("00"
 * accepted, "01" refused) and the status the server is told.
 */
public enum OrderStatus {
    SUCCESSFUL("00", "success"),
    FAILURE("01", "failure");

    private final String code;
    private final String status;

    OrderStatus(String code, String status) {
        this.code = code;
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public String getStatus() {
        return status;
    }

    /**
     * @return SUCCESSFUL for a stored "00", FAILURE for anything else
     */
    public static OrderStatus fromQueryResult(String storedCode) {
        return SUCCESSFUL.code.equals(storedCode) ? SUCCESSFUL : FAILURE;
    }
}
