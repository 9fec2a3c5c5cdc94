/*
 * Queued remote call that asks the plugin's remote service to open the plugin's launch activity
 * with the caller's activity flags.
 */
package com.pp.galbera.api;

import android.content.Intent;
import android.os.RemoteException;

import com.pp.galbera.proxy.aidl.PPIRemoteService;

final class LaunchActivityRequest extends RemoteCallTask {
  //~ Instance fields --------------------------------------------------------------------------------------------------

  private int                 flags;
  private PluginIntentImpl wrapper;

  //~ Constructors -----------------------------------------------------------------------------------------------------

  LaunchActivityRequest(PluginIntentImpl wrapper, int activityFlags) {
    this.wrapper = wrapper;
    this.flags = activityFlags;
  } // end constructor

  //~ Methods ----------------------------------------------------------------------------------------------------------

  @Override
  final void invoke(PPIRemoteService remoteService) throws RemoteException {
    // OR-ing in FLAG_ACTIVITY_NEW_TASK keeps every bit the caller set and adds the new-task bit,
    // so flags of 0 send only that bit.
    remoteService.loadLaunchActivity(wrapper.task.pluginName,  flags | Intent.FLAG_ACTIVITY_NEW_TASK);
  }
}
