package cn.uc.paysdk.lib.app;

/**
 * A result with its code.
 */
public interface ResultCallback<T> {
    void onResult(Integer code, T result);
}
