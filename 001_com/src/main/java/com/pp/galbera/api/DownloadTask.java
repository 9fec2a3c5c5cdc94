/*
 * Makes sure a plugin file is present with the expected size, downloading it through the owning
 * downloader when it is not. Each attempt first re-checks connectivity and the wifi-only rule. The
 * outcome is reported once to the optional file handler, which then starts loading or forwards the
 * error code.
 */
package com.pp.galbera.api;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.info.PPPluginUpdateInfo;
import com.pp.galbera.tag.PPPluginLoaderTag;

import java.io.File;

final class DownloadTask implements Runnable {
  //~ Instance fields --------------------------------------------------------------------------------------------------

  private PPPluginUpdateInfo   info;
  private PluginDownloader      owner;
  private PluginFileHandler callback;

  //~ Constructors -----------------------------------------------------------------------------------------------------

  DownloadTask(PluginDownloader owner, PPPluginUpdateInfo info, PluginFileHandler callback) {
    this.owner = owner;
    this.info = info;
    this.callback = callback;
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------

  @Override
  public final void run() {
    /*
     * 做以下检查：
     * 1、check插件是否存在，checkSize是否一致，一致直接返回，不一致重新拉去
     * 2、check网络是否可用，不可用直接返回
     * 3、wifiOnly的情况下检查网络类型是否是移动网络，是则直接返回
     */
    File pluginFile = new File(info.getPluginPath(owner.context));

    // Only the byte length is compared with checkSize, so an existing file of the right length
    // skips the network entirely.
    if (pluginFile.exists() == false || pluginFile.length() != info.checkSize) {
      // 下载失败时重试
      NetworkInfo networkInfo;

      // The retry count comes from the SDK config for this package. If it is zero or less, the
      // loop body never runs and a download error is reported.
      for (int i = 0; i < PPGalbeRa.getSdkConfig().getDownloadRetryCnt(info.packageName); i++) {
        networkInfo = PluginFileHandler.getActiveNetworkInfo(owner.context);

        if (networkInfo == null) {
          if (callback != null) {
            callback.onDownloadFailed(PPPluginLoaderTag.LOAD_NO_NETWORK_ERR);
          }

          return;
        }

        // With wifiOnly set, a mobile connection ends the task without any attempt. Other network
        // types go on to download.
        if (info.wifiOnly && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
          if (callback != null) {
            callback.onDownloadFailed(PPPluginLoaderTag.LOAD_2G3G_ERR);
          }

          return;
        }

        if (owner.downloadPlugin(info)) {
          if (callback != null) {
            callback.onDownloadSuccess();
          }

          return;
        }
      } // end for

      if (callback != null) {
        callback.onDownloadFailed(PPPluginLoaderTag.LOAD_DOWNLOAD_ERR);
      }
    } else {
      if (callback != null) {
        callback.onDownloadSuccess();
      }
    }
  } // end method run
}
