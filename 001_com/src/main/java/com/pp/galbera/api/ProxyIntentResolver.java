/*
 * Maps plugin components onto proxy components declared by the host and keeps proxy wrappers for
 * service connections. resolveProxyComponent rewrites an Intent that names a plugin class so it
 * targets a host class under the galbera.ps.<process> prefix, storing the plugin package and class
 * as extras. startProxyLoadActivity sends an entry class through the host's load activity.
 * obtainProxyConnection and releaseProxyConnection share one lazily created static SparseArray.
 */
package com.pp.galbera.api;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.util.SparseArray;

import com.pp.galbera.info.PPPluginLoadInfo;
import com.pp.galbera.proxy.PPPluginActivity;
import com.pp.galbera.proxy.PPPluginIntentService;
import com.pp.galbera.proxy.PPPluginReceiver;
import com.pp.galbera.proxy.PPPluginService;
import com.pp.galbera.proxy.PPProxyActivity;
import com.pp.galbera.proxy.PPProxyIntentService;
import com.pp.galbera.proxy.PPProxyLoadActivity;
import com.pp.galbera.proxy.PPProxyReceiver;
import com.pp.galbera.proxy.PPProxyService;
import com.pp.galbera.proxy.PPProxyServiceConnection;

public final class ProxyIntentResolver {
	/**
	 * Keyed by ServiceConnection.hashCode() rather than by identity, so connections with equal
	 * hash codes share one entry.
	 */
	private static SparseArray proxyConnections;

	/**
	 * 获取与conn对应的{@link PPProxyServiceConnection}，不存在则创建
	 * 
	 * @param service
	 * @param conn
	 * @return PPProxyServiceConnection
	 */
	public static final PPProxyServiceConnection obtainProxyConnection(Intent service, ServiceConnection conn) {
		if (proxyConnections == null) {
			proxyConnections = new SparseArray();
		}
		// An existing proxy is returned as it is, so the service Intent only matters on the first
		// call for a connection.
		PPProxyServiceConnection proxyConn = (PPProxyServiceConnection) proxyConnections.get(conn.hashCode());
		if (proxyConn == null) {
			proxyConn = new PPProxyServiceConnection(service, conn);
			proxyConnections.put(conn.hashCode(), proxyConn);
		}
		return proxyConn;
	}

	/**
	 * 查找并释放{@link PPProxyServiceConnection}
	 * 
	 * @param conn
	 * @return the {@link PPProxyServiceConnection} if succeed。otherwise null.
	 */
	public static final PPProxyServiceConnection releaseProxyConnection(ServiceConnection conn) {
		// Returns null both when no connection was ever obtained and when this one has no entry. A
		// found entry is removed, so a second release returns null.
		if (proxyConnections != null) {
			PPProxyServiceConnection proxyConn = (PPProxyServiceConnection) proxyConnections.get(conn.hashCode());
			if (proxyConn != null) {
				proxyConnections.remove(conn.hashCode());
				return proxyConn;
			}
		}
		return null;
	}

	/**
	 * 拼接宿主中代理组件的类名
	 * 
	 * @param processName
	 * @param proxyClassName
	 */
	private static String buildProxyClassName(String processName, String proxyClassName) {
		// Example: process "main" and class "PPProxyActivity" give
		// galbera.ps.main.PPProxyActivity. An empty class name yields the prefix galbera.ps.main.,
		// which is used for receiver matching.
		return "galbera.ps." + processName + "." + proxyClassName;
	}

	/**
	 * 启动宿主程序中插件的Loading Activity。
	 * 
	 * @param context
	 * @param entryClass
	 * @param intent
	 */
	public static final void startProxyLoadActivity(Context context, Class entryClass, Intent intent) {

		// The process name is the third dot-separated segment of the entry class name, so
		// a.b.c.Entry gives c. A name with fewer than three segments throws
		// ArrayIndexOutOfBoundsException.
		String[] subsets = entryClass.getName().split("\\.");
		String processName = subsets[2];
		String clsName = buildProxyClassName(processName, PPProxyLoadActivity.class.getSimpleName());

		intent.setClassName(context, clsName);
		// sdk_proxy_cls carries the real entry class name to the load activity, because the Intent
		// itself now names the proxy.
		intent.putExtra("sdk_proxy_cls", entryClass.getName());
		context.startActivity(intent);
	}

	/**
	 * 
	 * 
	 * @param pluginLoadInfo
	 * @param intent
	 * @return 是否存在，如果存在则为true，否则false。
	 */
	public static final boolean resolveProxyComponent(PPPluginLoadInfo pluginLoadInfo, Intent intent) {

		if (pluginLoadInfo == null) {
			return false;
		}

		// A non-empty sdk_cls extra marks an Intent that was already rewritten, so it is accepted
		// again without any change.
		if (!TextUtils.isEmpty(intent.getStringExtra("sdk_cls"))) {
			return true;
		}

		ComponentName orignComp = intent.getComponent();
		if (orignComp == null) {
			return false;
		}

		String pluginClassname = orignComp.getClassName();

		String ppProxyClassName = null;
		if (PPPluginLoadInfo.sHostInfo != null) {
			String pluginPkgName = pluginLoadInfo.packageInfo.packageName;
			// The simple name keeps its leading dot. For plugin package p.q and component
			// x.y.Main, the expected host class is galbera.ps.<process>.p.q.Main.
			String orignClassName = pluginClassname.substring(pluginClassname.lastIndexOf("."));
			String expectedClassName = buildProxyClassName(PPPluginLoadInfo.sProcessName, pluginPkgName + orignClassName);

			// 依次在宿主声明的组件中查找对应的代理组件
			search: {
				ActivityInfo[] activityInfos = PPPluginLoadInfo.sHostInfo.activities;
				if (activityInfos != null && activityInfos.length > 0) {
					for (ActivityInfo ai : activityInfos) {
						if (ai.name.equals(expectedClassName)) {
							ppProxyClassName = ai.name;
							break search;
						}
					}
				}

				ServiceInfo[] serviceInfos = PPPluginLoadInfo.sHostInfo.services;
				if (serviceInfos != null && serviceInfos.length > 0) {

					for (ServiceInfo si : serviceInfos) {
						if (si.name.equals(expectedClassName)) {
							ppProxyClassName = si.name;
							break search;
						}
					}
				}

				ActivityInfo[] receiverInfos = PPPluginLoadInfo.sHostInfo.receivers;
				if (receiverInfos != null && receiverInfos.length > 0) {

					String prefix = buildProxyClassName(PPPluginLoadInfo.sProcessName, "");
					for (ActivityInfo ri : receiverInfos) {
						if (ri.name.startsWith(prefix) && ri.name.endsWith(orignClassName)) {
							ppProxyClassName = ri.name;
							break search;
						}
					}
				}

				ProviderInfo[] providerInfos = PPPluginLoadInfo.sHostInfo.providers;
				if (providerInfos != null && providerInfos.length > 0) {

					for (ProviderInfo pi : providerInfos) {
						if (pi.name.equals(expectedClassName)) {
							ppProxyClassName = pi.name;
							break search;
						}
					}
				}
			}
		}

		Class plugClass = null;
		// Without an exact host component, the object loadClass returns is checked against the
		// four plugin base types in order and mapped to the shared proxy for that type. Any other
		// type leaves the name empty, and the method returns false.
		if (TextUtils.isEmpty(ppProxyClassName)) {
			Object obj = pluginLoadInfo.loadClass(pluginClassname);
			if (obj instanceof PPPluginActivity) {
				plugClass = PPProxyActivity.class;
			} else if (obj instanceof PPPluginService) {
				plugClass = PPProxyService.class;
			} else if (obj instanceof PPPluginIntentService) {
				plugClass = PPProxyIntentService.class;
			} else if (obj instanceof PPPluginReceiver) {
				plugClass = PPProxyReceiver.class;
			}
			if (plugClass != null) {
				ppProxyClassName = buildProxyClassName(PPPluginLoadInfo.sProcessName, plugClass.getSimpleName());
			}
		}

		if (TextUtils.isEmpty(ppProxyClassName)) {
			return false;
		}

		// The package of the original component is kept while its class becomes the proxy. sdk_pkg
		// and sdk_cls carry the plugin package and class, and sdk_cls also triggers the early
		// return above on a later call.
		intent.setClassName(orignComp.getPackageName(), ppProxyClassName);
		intent.putExtra("sdk_pkg", pluginLoadInfo.packageInfo.packageName);
		intent.putExtra("sdk_cls", orignComp.getClassName());
		return true;
	}

}
