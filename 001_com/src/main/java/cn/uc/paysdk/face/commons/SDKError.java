package cn.uc.paysdk.face.commons;

/**
 * A pay SDK error with its code (0 when none is given).
 */
public class SDKError extends Exception {
    private static final long serialVersionUID = 1L;
    private final int code;

    public SDKError(String message) {
        this(message, 0);
    }

    public SDKError(String message, int code) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
