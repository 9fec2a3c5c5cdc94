package cn.uc.paysdk.core.result2;

/**
 * Declares no fields or methods.
 */
public class PayResult{
}
