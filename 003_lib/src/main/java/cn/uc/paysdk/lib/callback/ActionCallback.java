package cn.uc.paysdk.lib.callback;

/**
 * A dialog button's action.
 */
public interface ActionCallback {
	void onAction();
}
