/*
 * Gives plugin code a Notification whose icon can be replaced by the SDK's configured icon.
 * Callers must run proxyNotification before each send, and writeToParcel clears that mark after
 * every write.
 */
package com.pp.galbera.proxy;

import android.app.Notification;
import android.os.Parcel;

import com.pp.galbera.PPGalbeRa;

/**
 * 插件包 Notification 虚拟类
 * 
 * 
 */
public class PPPluginNotification extends Notification {
	private boolean hadProxy=false;
	
	public PPPluginNotification() {
		super();
	}

	public PPPluginNotification(int icon, CharSequence tickerText, long when) {
		super(icon, tickerText, when);
	}

	public PPPluginNotification(Parcel parcel) {
		super(parcel);
	}
	
	/**
	 * 修改与替换通知图标
	 * 
	 * @return 替换图标与虚拟后的Notification
	 */
	public final PPPluginNotification proxyNotification() {
		// The icon is swapped at most once, and only while the plugin runs hosted with a positive
		// icon id. hadProxy becomes true even when no swap happens.
		if (PPPluginApplication.isPluginRunning() && this.icon > 0 && !hadProxy)
			this.icon = PPGalbeRa.getSdkConfig()
					.getNotifiyIconId();
		hadProxy=true;
		return this;
	}
	
	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		// In debug builds, writing without a prior proxyNotification call throws.
		if (PPGalbeRa.DEBUG && !hadProxy) {
			throw new IllegalAccessError(
					"you should call proxyNotification() before you send notification every times!!");
		}

		super.writeToParcel(parcel, flags);
		// Reset after each write, so the next send needs a fresh proxyNotification call.
		hadProxy=false;
	}
}
