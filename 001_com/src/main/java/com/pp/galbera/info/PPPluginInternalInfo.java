package com.pp.galbera.info;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * A plugin the host bundles in its assets ("plugins/<package>.apk"): its package and the size and
 * MD5 its file must have. It is kept as "plugins/<package>.apk" in the app's files.
 */
public class PPPluginInternalInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public String packageName;
    public String checkMD5;
    public long checkSize;

    public PPPluginInternalInfo() {
    }

    public PPPluginInternalInfo(String packageName, String checkMD5, long checkSize) {
        this.packageName = packageName;
        this.checkMD5 = checkMD5;
        this.checkSize = checkSize;
    }

    public boolean checkValid() {
        return !TextUtils.isEmpty(packageName) && !TextUtils.isEmpty(checkMD5) && checkSize > 0;
    }

    protected String getFileName() {
        return packageName + ".apk";
    }

    public String getPluginPath(Context context) {
        return new File(context.getDir("plugins", Context.MODE_PRIVATE), getFileName()).getAbsolutePath();
    }

    public String getInternalPluginName() {
        return "plugins/" + packageName + ".apk";
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{" + packageName + ", md5=" + checkMD5 + ", size=" + checkSize + "}";
    }
}
