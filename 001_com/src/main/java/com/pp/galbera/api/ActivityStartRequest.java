/*
 * Queued remote call that asks the plugin's remote service to start one of the plugin's activities
 * with the caller's intent. The plugin name comes from the load-success task held by the wrapper.
 */
package com.pp.galbera.api;

import android.content.Intent;
import android.os.RemoteException;

import com.pp.galbera.proxy.aidl.PPIRemoteService;

final class ActivityStartRequest extends RemoteCallTask {
  //~ Instance fields --------------------------------------------------------------------------------------------------

  private Intent            intent;
  private PluginIntentImpl wrapper;

  //~ Constructors -----------------------------------------------------------------------------------------------------

  ActivityStartRequest(PluginIntentImpl wrapper, Intent intent) {
    this.wrapper = wrapper;
    this.intent = intent;
  } // end constructor

  //~ Methods ----------------------------------------------------------------------------------------------------------

  @Override
  final void invoke(PPIRemoteService remoteService) throws RemoteException {
    // The flag is added to the caller's own Intent object, which PluginIntentImpl passes in
    // unchanged, so that object keeps the new-task bit afterwards.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    remoteService.loadPluginActivity(wrapper.task.pluginName, intent);
  }
}
