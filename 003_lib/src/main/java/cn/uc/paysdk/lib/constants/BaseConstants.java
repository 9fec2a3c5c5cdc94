package cn.uc.paysdk.lib.constants;

/**
 * Settings shared by the SDK's screens.
 */
public class BaseConstants {
	/** The id of the page the SDK's screen shows first. */
	public static int MAIN_PAGE;
}
