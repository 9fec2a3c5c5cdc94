/*
 * Queued remote call that asks the plugin's remote service to start one of the plugin's services
 * with the caller's intent.
 */
package com.pp.galbera.api;

import android.content.Intent;
import android.os.RemoteException;

import com.pp.galbera.proxy.aidl.PPIRemoteService;

final class ServiceStartRequest extends RemoteCallTask {
  //~ Instance fields --------------------------------------------------------------------------------------------------

  private Intent            intent;
  private PluginIntentImpl wrapper;

  //~ Constructors -----------------------------------------------------------------------------------------------------

  ServiceStartRequest(PluginIntentImpl wrapper, Intent intent) {
    this.wrapper = wrapper;
    this.intent = intent;
  } // end constructor

  //~ Methods ----------------------------------------------------------------------------------------------------------

  @Override
  final void invoke(PPIRemoteService remoteService) throws RemoteException {
    // Unlike the activity request, the intent is forwarded with no flags added. The plugin name is
    // read from the wrapper's task only at invoke time.
    remoteService.loadPluginService(wrapper.task.pluginName, intent);
  }
}
