package cn.uc.paysdk.lib.biz;

/**
 * The business id the host registered the core under.
 */
public class BizInfo {
	public static String bizId;
}
