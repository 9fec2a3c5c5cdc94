package com.pp.httploader.data;

/**
 * A failed request: the error code and, from the server, its tips.
 */
public class PPHttpErrorData extends PPHttpBaseData {
    public int errCode;
    private String tips;

    public PPHttpErrorData(int errCode) {
        this(errCode, null);
    }

    public PPHttpErrorData(int errCode, String tips) {
        this.errCode = errCode;
        this.tips = tips;
    }

    public String getTips() {
        return tips;
    }

    @Override
    public String toString() {
        return "PPHttpErrorData{errCode=" + errCode + ", tips=" + tips + "}";
    }
}
