package cn.uc.paysdk.face;

/**
 * Pay screen state shared between host and core.
 */
public class PayStatus {
    /** Whether leaving the pay screen first asks the player to confirm. */
    public static boolean sShowExitTip;
}
