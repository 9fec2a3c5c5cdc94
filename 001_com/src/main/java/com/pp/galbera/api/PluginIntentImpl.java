/*
 * Handle given to the loader after a successful load. Each start method wraps its arguments in a
 * request object and submits it to the remote service loader under the plugin class and name
 * stored on the success task.
 */
package com.pp.galbera.api;

import android.content.Context;
import android.content.Intent;

import com.pp.galbera.interfaces.PPIPluginIntent;

final class PluginIntentImpl implements PPIPluginIntent {
  //~ Instance fields --------------------------------------------------------------------------------------------------

  final LoadSuccessTask task;

  //~ Constructors -----------------------------------------------------------------------------------------------------

  PluginIntentImpl(LoadSuccessTask task) {
    // The request objects keep this wrapper and read task.pluginName through it only when they are
    // invoked against the service.
    this.task = task;
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------

  @Override
  public final void startActivity(Context context, Intent service) {
    // 发起Service请求
    task.host.submitRequest(task.pluginClass, task.pluginName, new ActivityStartRequest(this, service));
  } // end method startActivity


  @Override
  public final void startLaunchActivity(Context context, int activityFlags) {
    // 发起Service请求
    task.host.submitRequest(task.pluginClass, task.pluginName, new LaunchActivityRequest(this, activityFlags));
  }


  @Override
  public final void startService(Context context, Intent service) {
    // 发起Service请求
    task.host.submitRequest(task.pluginClass, task.pluginName, new ServiceStartRequest(this, service));
  } // end method startService
}
