package com.pp.galbera.info;

import android.content.Context;

import com.pp.galbera.PPGalbeRa;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.List;

/**
 * The server's plugin list (PPPluginUpdateInfo entries), as cached in the app's files. It goes out
 * of date when the host's version changes. sTimestamp is the time of the list last made or read.
 */
public class PPPluginListInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public static long sTimestamp;

    public List infoList;
    private long timestamp;
    private int hostVersionCode;

    /**
     * @return the list info, or null when there is no list
     */
    public static PPPluginListInfo createListInfo(long timestamp, List list) {
        if (list == null) {
            return null;
        }
        PPPluginListInfo info = new PPPluginListInfo();
        info.timestamp = timestamp;
        info.hostVersionCode = PPGalbeRa.getSdkConfig().getHostVersionCode();
        info.infoList = list;
        sTimestamp = timestamp;
        return info;
    }

    public static boolean valid(PPPluginListInfo info) {
        return info != null && info.infoList != null;
    }

    public static String getListInfoPath(Context context) {
        return new File(context.getFilesDir(), "pp_plugin_list.dat").getAbsolutePath();
    }

    public boolean isOutOfDate(Context context) {
        return hostVersionCode != PPGalbeRa.getSdkConfig().getHostVersionCode();
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        sTimestamp = timestamp;
    }
}
