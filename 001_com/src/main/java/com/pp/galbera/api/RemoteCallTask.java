/*
 * Base for queued calls to a plugin's remote service. Subclasses implement invoke, and callers go
 * through execute, which lets any RemoteException propagate.
 */
package com.pp.galbera.api;

import android.os.RemoteException;

import com.pp.galbera.proxy.aidl.PPIRemoteService;

abstract class RemoteCallTask implements Runnable {
  //~ Methods ----------------------------------------------------------------------------------------------------------

  abstract void invoke(PPIRemoteService remoteService) throws RemoteException;

  final void execute(PPIRemoteService remoteService) throws RemoteException {
    invoke(remoteService);
  }

  @Override
  public final void run() {
  } // end method run
}
