package cn.uc.paysdk.face;

/**
 * The commands the host sends to a loaded core; entry.xml maps each to the core that serves it.
 */
public enum Commands {
    InitSdk, Pay, ExitSdk, GetProductList, StartService, StopService, ActivityCallback
}
