/*
 * Gives plugin code a BroadcastReceiver base that can be driven through a PPProxyReceiver host.
 * After bindProxyReceiver stores the host, each *Proxy method, and peekService, reads or changes
 * the broadcast state on the host. Until then, the same calls act on this receiver.
 */
package com.pp.galbera.proxy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

/**
 * 插件包 BroadcastReceiver 虚拟类
 * 
 * 
 */
public abstract class PPPluginReceiver extends BroadcastReceiver {
	/**
	 * Null until bindProxyReceiver is called. Every *Proxy method branches on it.
	 */
	private PPProxyReceiver mHostContainer;

	private final boolean isUnProxying() {
		return this.mHostContainer == null;
	}

	public final void abortBroadcastProxy() {
		if (this.isUnProxying())
			this.abortBroadcast();
		else
			this.mHostContainer.abortBroadcast();
	}

	/**
	 * Must be called before onReceive logic uses the *Proxy methods. Otherwise they act on this
	 * receiver, which may not be the one the broadcast was delivered to.
	 */
	protected void bindProxyReceiver(PPProxyReceiver proxyReceiver) {
		this.mHostContainer = proxyReceiver;
	}

	public final void clearAbortBroadcastProxy() {
		if (this.isUnProxying())
			this.clearAbortBroadcast();
		else
			this.mHostContainer.clearAbortBroadcast();
	}

	public final boolean getAbortBroadcastProxy() {
		// Abort state is read from whichever receiver the abort and clear calls above were sent
		// to, so all three stay consistent.
		return this.isUnProxying() ? this.getAbortBroadcast()
				: this.mHostContainer.getAbortBroadcast();
	}

	public final boolean getDebugUnregisterProxy() {
		return this.isUnProxying() ? this.getDebugUnregister()
				: this.mHostContainer.getDebugUnregister();
	}

	public final int getResultCodeProxy() {
		return this.isUnProxying() ? this.getResultCode() : this.mHostContainer
				.getResultCode();
	}

	public final Bundle getResultExtrasProxy(boolean makeMap) {
		return this.isUnProxying() ? this.getResultExtras(makeMap)
				: this.mHostContainer.getResultExtras(makeMap);
	}

	/**
	 * When hosted, the PendingResult comes from the container, and finishing it completes the
	 * container's broadcast.
	 */
	public final BroadcastReceiver.PendingResult goAsyncProxy() {
		return this.isUnProxying() ? this.goAsync() : this.mHostContainer
				.goAsync();
	}

	public final boolean isInitialStickyBroadcastProxy() {
		return this.isUnProxying() ? this.isInitialStickyBroadcast()
				: this.mHostContainer.isInitialStickyBroadcast();
	}

	public final boolean isOrderedBroadcastProxy() {
		return this.isUnProxying() ? this.isOrderedBroadcast()
				: this.mHostContainer.isOrderedBroadcast();
	}

	@Override
	public IBinder peekService(Context myContext, Intent service) {
		// Overridden rather than given a *Proxy variant, so ordinary peekService calls are also
		// sent to the host.
		return this.isUnProxying() ? super.peekService(myContext, service)
				: this.mHostContainer.peekService(myContext, service);
	}

	public final void setDebugUnregisterProxy(boolean debug) {
		if (this.isUnProxying())
			this.setDebugUnregister(debug);
		else
			this.mHostContainer.setDebugUnregister(debug);
	}

	public final void setOrderedHintProxy(boolean isOrdered) {
		if (this.isUnProxying())
			this.setOrderedHint(isOrdered);
		else
			this.mHostContainer.setOrderedHint(isOrdered);
	}

	public final void setResultCodeProxy(int code) {
		if (this.isUnProxying())
			this.setResultCode(code);
		else
			this.mHostContainer.setResultCode(code);
	}

	public final void setResultExtrasProxy(Bundle extras) {
		if (this.isUnProxying())
			this.setResultExtras(extras);
		else
			this.mHostContainer.setResultExtras(extras);
	}

	public final void setResultProxy(int code, String data, Bundle extras) {
		// Code, data and extras are set together on the same receiver that getResultCodeProxy and
		// getResultExtrasProxy read from.
		if (this.isUnProxying())
			this.setResult(code, data, extras);
		else
			this.mHostContainer.setResult(code, data, extras);
	}
}
