package cn.uc.paysdk.lib.ui.style;

/**
 * Fill colours of the SDK's panels and separators.
 */
public class UiColors {
	/** The orange of the SDK's top bar. */
	public static final int TOP_PANEL_COLOR = 0xFFFFA412;
	public static final int SEPARATOR_FILL_COLOR = 0xFFCFCFCF;
	public static final int ALT_SEPARATOR_FILL_COLOR = 0xFFE5E5E5;
}
