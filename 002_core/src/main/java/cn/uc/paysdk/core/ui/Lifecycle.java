/*
 * Show, hide and release callbacks implemented by PayProgressView and PayTypeListView.
 */
package cn.uc.paysdk.core.ui;

public interface Lifecycle {
	/**视图被展示出来*/
	public abstract void resume();
	/**视图被隐藏*/
	public abstract void pause();
	/**视图被释放*/
	public abstract void release();
}
