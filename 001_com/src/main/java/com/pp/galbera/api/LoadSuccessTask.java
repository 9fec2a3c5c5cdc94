/*
 * Tells the loader that a plugin loaded and hands it a PluginIntentImpl built on this task. Later
 * start requests from that handle reach the remote service loader with this plugin's class and
 * name. The same loader and finishing-activity checks as the failure path decide whether the
 * callback runs.
 */
package com.pp.galbera.api;

import android.app.Activity;
import android.content.Context;

import com.pp.galbera.interfaces.PPIPluginLoader;

final class LoadSuccessTask implements Runnable {
  //~ Instance fields --------------------------------------------------------------------------------------------------

  final RemoteServiceLoader     host;
  private PPIPluginLoader       loader;
  private Context               context;
  /**
   * host, pluginClass and pluginName are package-visible because PluginIntentImpl and the request
   * classes read them through this task.
   */
  final Class                   pluginClass;
  final String                  pluginName;

  //~ Constructors -----------------------------------------------------------------------------------------------------

  LoadSuccessTask(RemoteServiceLoader host, PPIPluginLoader loader, Context context, Class pluginClass, String pluginName) {
    this.host = host;
    this.loader = loader;
    this.context = context;
    this.pluginClass = pluginClass;
    this.pluginName = pluginName;

  }

  //~ Methods ----------------------------------------------------------------------------------------------------------

  @Override
  public final void run() {
    if ((loader != null) && ((context instanceof Activity) == false || ((Activity) context).isFinishing() == false)) {
      loader.onPluginLoadSuccessed(new PluginIntentImpl(this), null);
    }
  }
}
