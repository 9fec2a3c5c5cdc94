/*
 * Builds PendingIntents for plugin code. Before each intent is wrapped, it passes through
 * ProxyIntentResolver using the load info of the context's application. Every method reads that
 * load info by casting context.getApplicationContext() to PPPluginApplication, so the context must
 * belong to a plugin application.
 */
package com.pp.galbera.proxy;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pp.galbera.api.ProxyIntentResolver;

/**
 * 插件包 PendingIntent 虚拟类
 * 
 * 
 */
public final class PPPluginPendingIntent {
	public static PendingIntent getActivities(Context context, int requestcode,
			Intent[] intents, int flags) {
		// If the application context is not a PPPluginApplication, the cast throws
		// ClassCastException. All intents are resolved before getActivities wraps the array.
		for (Intent intent : intents)
			ProxyIntentResolver.resolveProxyComponent(
					((PPPluginApplication) context.getApplicationContext())
							.getLoadInfo(), intent);
		return PendingIntent
				.getActivities(context, requestcode, intents, flags);
	}

	public static PendingIntent getActivities(Context context, int requestcode,
			Intent[] intents, int flags, Bundle options) {
		for (Intent intent : intents)
			ProxyIntentResolver.resolveProxyComponent(
					((PPPluginApplication) context.getApplicationContext())
							.getLoadInfo(), intent);
		return PendingIntent.getActivities(context, requestcode, intents,
				flags, options);
	}

	public static PendingIntent getActivity(Context context, int requestcode,
			Intent intent, int flags) {
		// The intent is resolved before it is wrapped, so the PendingIntent holds the intent as it
		// stands after the resolver call.
		ProxyIntentResolver.resolveProxyComponent(
				((PPPluginApplication) context.getApplicationContext())
						.getLoadInfo(), intent);
		return PendingIntent.getActivity(context, requestcode, intent, flags);
	}

	public static PendingIntent getActivity(Context context, int requestcode,
			Intent intent, int flags, Bundle options) {
		ProxyIntentResolver.resolveProxyComponent(
				((PPPluginApplication) context.getApplicationContext())
						.getLoadInfo(), intent);
		return PendingIntent.getActivity(context, requestcode, intent, flags,
				options);
	}

	public static PendingIntent getBroadcast(Context context, int requestcode,
			Intent intent, int flags) {
		ProxyIntentResolver.resolveProxyComponent(
				((PPPluginApplication) context.getApplicationContext())
						.getLoadInfo(), intent);
		return PendingIntent.getBroadcast(context, requestcode, intent, flags);
	}

	public static PendingIntent getService(Context context, int requestcode,
			Intent intent, int flags) {
		ProxyIntentResolver.resolveProxyComponent(
				((PPPluginApplication) context.getApplicationContext())
						.getLoadInfo(), intent);
		return PendingIntent.getService(context, requestcode, intent, flags);
	}
}
