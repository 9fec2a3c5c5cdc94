/*
 * Defines five listener callback type codes, numbered 0 to 4.
 */
package cn.uc.paysdk;

public class SdkCallbackType {

	public static final int LISTENER_CALLSDKACTIVITY = 0;

	public static final int LISTENER_GAMEUSERLOGOIN = 1;

	public static final int LISTENER_UCBINDGUEST = 2;

	public static final int LISTENER_LOGOUT = 3;

	public static final int LISTENER_SYNC_UCID = 4;

}
