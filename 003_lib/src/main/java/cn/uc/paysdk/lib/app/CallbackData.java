package cn.uc.paysdk.lib.app;

/**
 * What a ResultCallback of the core carries.
 */
public class CallbackData {
}
