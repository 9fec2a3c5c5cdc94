package cn.uc.paysdk.lib.ui.res;

/**
 * Text colours of the SDK's dialogs.
 */
public class Colors {
	/** Dark grey, readable on the dialogs' white. */
	public static final int TEXT_COLOR = 0xFF333333;
}
