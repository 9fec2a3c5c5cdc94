/*
 * Queues one remote call for a plugin, then either starts binding the plugin's service or drains
 * the queue into an existing connection. Queues are keyed by plugin class while connections are
 * keyed by plugin name, and both maps live on the shared RemoteServiceLoader.
 */
package com.pp.galbera.api;

import com.pp.galbera.concurrent.CircularQueue;
import com.pp.galbera.proxy.aidl.PPIRemoteService;

final class SubmitRequestTask implements Runnable {
  //~ Instance fields --------------------------------------------------------------------------------------------------

  private RemoteServiceLoader host;
  private Class               pluginClass;

  private RemoteCallTask      task;
  private String              pluginName;

  //~ Constructors -----------------------------------------------------------------------------------------------------

  SubmitRequestTask(RemoteServiceLoader host, Class pluginClass, RemoteCallTask task, String pluginName) {
    this.host = host;
    this.pluginClass = pluginClass;
    this.task = task;
    this.pluginName = pluginName;
  } // end constructor

  //~ Methods ----------------------------------------------------------------------------------------------------------

  @Override
  public final void run() {
    // 将该请求放入等待队列
    CircularQueue<RemoteCallTask> queue = host.pendingQueues.get(pluginClass);

    // 初始化该服务的请求队列
    if (queue == null) {
      // The first request for a class creates and registers its queue, so later requests for the
      // same class join the same queue.
      queue = new CircularQueue<RemoteCallTask>();
      host.pendingQueues.put(pluginClass, queue);
    }

    // 将此次请求加入对应的执行队列
    queue.add(task);

    /*
     * 查看是否已经拥有该Service的连接，如果拥有，直接发送队列中的请求，如果没连接，则要绑定相应的Service
     */
    PPIRemoteService remoteService = host.remoteServices.get(pluginName);
    // Without a connection, the call stays in the queue and only a bind is started; the queue is
    // not drained in this method.
    if (remoteService == null) {
      host.bindRemoteService(pluginClass, pluginName);
    } else {
      // 将pending中的请求发送给Service
      if (host.drainQueue(remoteService, queue) == false) {
        // A false result from draining hands the plugin class and name to rebindRemoteService.
        RemoteServiceLoader.rebindRemoteService(host, pluginClass, pluginName);
      }
    }
  } // end method run
}
