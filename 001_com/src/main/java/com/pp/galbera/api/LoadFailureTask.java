/*
 * Delivers a plugin load error code to the loader's failure callback. It is skipped when there is
 * no loader or when the context is an activity that is already finishing.
 */
package com.pp.galbera.api;

import android.app.Activity;
import android.content.Context;

import com.pp.galbera.interfaces.PPIPluginLoader;

final class LoadFailureTask implements Runnable {
  //~ Instance fields --------------------------------------------------------------------------------------------------

  private int                   errCode;
  private PPIPluginLoader       loader;
  private Context               context;

  //~ Constructors -----------------------------------------------------------------------------------------------------

  LoadFailureTask(PPIPluginLoader loader, Context context, int errCode) {
    this.loader = loader;
    this.context = context;
    this.errCode = errCode;
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------

  @Override
  public final void run() {
    // activity正在结束时不回调
    if ((loader != null) && ((context instanceof Activity) == false || ((Activity) context).isFinishing() == false)) {
      // With a loader set, a context that is not an Activity, such as an application context,
      // always gets the callback. For an Activity it depends only on isFinishing.
      loader.onPluginLoadFailed(errCode);
    }
  } // end method run
}
