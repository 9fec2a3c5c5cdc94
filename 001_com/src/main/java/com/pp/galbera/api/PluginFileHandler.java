/*
 * Reacts to the outcome of one plugin download for a fixed manager, package info, context and
 * loader: success starts an async load, and failure forwards the error code through the manager.
 * The static helpers find a connected network, compute a file's MD5 as lowercase hex, and write or
 * read one serialized object at a path. They print caught exceptions and return null or false
 * instead of rethrowing them.
 */
package com.pp.galbera.api;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.pp.galbera.PPGalbeRa;
import com.pp.galbera.info.PPPluginUpdateInfo;
import com.pp.galbera.interfaces.PPIPluginLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.MessageDigest;

public final class PluginFileHandler {
  //~ Instance fields --------------------------------------------------------------------------------------------------

  private PPPluginManager   manager;
  private PPPluginUpdateInfo info;
  private Context               context;
  private PPIPluginLoader loader;

  //~ Constructors -----------------------------------------------------------------------------------------------------

  PluginFileHandler(PPPluginManager manager, PPPluginUpdateInfo info, Context context,
                    PPIPluginLoader loader) {
    this.manager = manager;
    this.info = info;
    this.context = context;
    this.loader = loader;
  }

  //~ Methods ----------------------------------------------------------------------------------------------------------

  public static NetworkInfo getActiveNetworkInfo(Context context) {
    NetworkInfo networkInfo = null;

    try {
      ConnectivityManager connectivityMgr =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

      if (connectivityMgr == null) {
        return null;
      }

      networkInfo = connectivityMgr.getActiveNetworkInfo();

      // When the active network is missing or not connected, the first connected entry from
      // getAllNetworkInfo is returned. If none is connected, the unconnected active info or null
      // is returned. A null array always gives null.
      if ((networkInfo == null) || (networkInfo.isConnected() == false)) {
        NetworkInfo[] infos = connectivityMgr.getAllNetworkInfo();

        if (infos != null) {
          for (int i = 0; i < infos.length; i++) {
            if ((infos[i] != null) && (infos[i].isConnected() == true)) {
              return infos[i];
            }
          }
        } else {
          networkInfo = null;
        }
      }
    } catch (Exception e) {
      // Any exception, such as a null context or a denied permission, yields null.
      e.printStackTrace();
      networkInfo = null;
    }

    return networkInfo;
  } // end method getActiveNetworkInfo

  public static String fileMd5(String fileName) {
    String        result = null;
    MessageDigest digest = null;
    FileInputStream     in     = null;

    try {
      digest = MessageDigest.getInstance("MD5");
      in = new FileInputStream(new File(fileName));

      byte[] buffer = new byte[2048];

      // read returns -1 at end of file. Each chunk feeds only the n bytes actually read, so a
      // short last read adds no stale buffer bytes.
      for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
        digest.update(buffer, 0, n);
      }

      byte[] hash = digest.digest();

      StringBuffer hexString = new StringBuffer();

      for (int i = 0; i < hash.length; i++) {
        // Masking with 0xff maps a negative byte into 0..255, so byte -1 gives "ff". A one-digit
        // value like 0x0a gets a leading zero ("0a"), so the 16 hash bytes always give 32
        // characters.
        String hex = Integer.toHexString(0xff & hash[i]);

        if (hex.length() == 1) {
          hexString.append('0');
        }

        hexString.append(hex);
      }

      result = hexString.toString();
    } catch (Throwable e) {
      // Any failure, including a missing file, leaves result null. The stream is still closed if
      // it was opened.
      e.printStackTrace();
    } finally {
      if (in != null) {
        try {
          in.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }

    return result;
  } // end method fileMd5

  public static boolean writeObject(String absolutePath, Object obj) {
    FileOutputStream     fileOut  = null;
    ObjectOutputStream objectOut = null;

    try {
      fileOut = new FileOutputStream(absolutePath);
      objectOut = new ObjectOutputStream(fileOut);
      objectOut.writeObject(obj);

      // FileOutputStream creates or truncates the file. true is returned once the object is
      // written, and the finally block then closes both streams.
      return true;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        if (objectOut != null) {
          objectOut.close();
        }

        if (fileOut != null) {
          fileOut.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return false;
  }

  public static Object readObject(String absolutePath) {
    FileInputStream     fileIn  = null;
    ObjectInputStream       objectIn = null;
    Object obj      = null;

    try {
      File file = new File(absolutePath);

      // A missing file returns null without opening any stream. Callers therefore get null for a
      // missing file, a failed read or a stored null.
      if (file.exists() == false) {
        return null;
      }

      fileIn = new FileInputStream(absolutePath);
      objectIn = new ObjectInputStream(fileIn);
      obj = objectIn.readObject();

      return obj;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    } finally {
      try {
        if (objectIn != null) {
          objectIn.close();
        }

        if (fileIn != null) {
          fileIn.close();
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }

    return obj;
  }

  /**
   * Called by DownloadTask once the file is in place, whether just downloaded or already the right
   * size. It restarts loading through the manager with the same context, package and loader.
   */
  public final void onDownloadSuccess() {
    if (PPGalbeRa.DEBUG) {
      Log.d("PPPluginManager", "downloadPlugin successfully -> " + info);
    }

    // 下载完毕，开始加载
    manager.loadPluginAsync(context, info.packageName, loader, 0);
  } // end method onDownloadSuccess

  /**
   * Called by DownloadTask with a no-network, mobile-network or download error code, which is
   * passed to the manager unchanged to notify this loader.
   */
  public final void onDownloadFailed(int errCode) {
    if (PPGalbeRa.DEBUG) Log.d("PPPluginManager", "downloadPlugin failed -> " + info + "  : errCode -> " + errCode);

    // 插件下载失败
    PPPluginManager.notifyLoadResult(context, errCode, loader);
  }
}
