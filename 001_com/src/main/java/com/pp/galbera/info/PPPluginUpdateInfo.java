package com.pp.galbera.info;

import android.content.Context;
import android.text.TextUtils;

/**
 * A plugin in the server's list: where to download which version, and how. Its file is kept apart
 * from the bundled one, by version.
 */
public class PPPluginUpdateInfo extends PPPluginInternalInfo {
    private static final long serialVersionUID = 1L;

    public int pluginId;
    public String pluginUrl;
    public int versionCode;
    public String versionName;
    public boolean isDeleted;
    public boolean wifiOnly;
    public boolean autoDownload;

    @Override
    public boolean checkValid() {
        return super.checkValid() && !TextUtils.isEmpty(pluginUrl);
    }

    @Override
    protected String getFileName() {
        return packageName + "_" + versionCode + ".apk";
    }

    /** Where the download is written until it is complete and checked. */
    public String getPluginTmpPath(Context context) {
        return getPluginPath(context) + ".tmp";
    }
}
