/*
 * Runs calls against plugin services bound from this context. Requests are submitted as tasks on
 * one SerialExecutor, and RemoteCallTasks wait in a CircularQueue per plugin class until a
 * connection drains them. remoteServices caches the connected interface by package name. A drain
 * failure or a disconnect drops that entry and binds again.
 */
package com.pp.galbera.api;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.pp.galbera.interfaces.PPIPluginLoader;
import com.pp.galbera.proxy.aidl.PPIRemoteService;
import com.pp.galbera.concurrent.CircularQueue;
import com.pp.galbera.concurrent.SerialExecutor;

import java.util.HashMap;
import java.util.Map;

final class RemoteServiceLoader {
	private Context context;
	SerialExecutor executor;
	Map<String, PPIRemoteService> remoteServices;
	Map<Class, CircularQueue<RemoteCallTask>> pendingQueues;

	protected RemoteServiceLoader(Context context) {
		this.context = context;
		this.executor = new SerialExecutor();
		this.remoteServices = new HashMap<String, PPIRemoteService>();
		this.pendingQueues = new HashMap<Class, CircularQueue<RemoteCallTask>>();
	}

	/**
	 * The cached interface is removed before binding, so the package has no entry until the new
	 * connection arrives.
	 */
	static void rebindRemoteService(RemoteServiceLoader loader, Class pluginClass, String packageName) {
		loader.remoteServices.remove(packageName);
		loader.bindRemoteService(pluginClass, packageName);
	}

	final void bindRemoteService(Class pluginClass, String packageName) {
		Intent i = new Intent(context, pluginClass);
		RemoteServiceConnection conn = new RemoteServiceConnection(this, pluginClass, packageName);
		// Each bind uses a new RemoteServiceConnection. BIND_AUTO_CREATE starts the service if it
		// is not running.
		context.bindService(i, conn, Context.BIND_AUTO_CREATE);
	}

	final void submitRequest(Class pluginClass, String packageName, RemoteCallTask task) {
		SubmitRequestTask runnable = new SubmitRequestTask(this, pluginClass, task, packageName);
		executor.execute(runnable);
	}

	/**
	 * Runs queued tasks in order and returns true once the queue is empty. On the first
	 * RemoteException, the failing task goes back through requeue and false is returned. With
	 * three tasks and a failing second one, the third is left queued.
	 */
	static boolean drainQueue(PPIRemoteService service, CircularQueue queue) {
		while (!queue.isEmpty()) {
			RemoteCallTask task = (RemoteCallTask) queue.poll();
			try {
				task.execute(service);
				continue;
			} catch (RemoteException e) {
				e.printStackTrace();
				queue.requeue(task);
				return false;
			}
		}
		return true;
	}

	protected final void loadPlugin(Context context, Class pluginClass, String packageName, PPIPluginLoader loader) {
		RemoteLoadRequest request = new RemoteLoadRequest(this, packageName, context, pluginClass, loader);
		submitRequest(pluginClass, packageName, request);
	}
}
