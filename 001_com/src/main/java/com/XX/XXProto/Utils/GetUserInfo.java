/*
 * Builds the UserInfo message that identifies the device and app in game server requests. It fills
 * in the device's open id, its model, the app's versionName, the caller's channel id and the
 * package name.
 */
package com.XX.XXProto.Utils;

import android.content.Context;
import android.os.Build;

import com.XX.XXProto.XXPBBase;
import com.veltevio.flplatform.util.OpenUDID_manager;

/**
 * Who asks the game server: the device's open id, model, app version, channel and package.
 */
public class GetUserInfo {
    public static XXPBBase.UserInfo get(Context context, int channelId) {
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        String udid = OpenUDID_manager.getOpenUDID();
        // Missing values become empty strings rather than null before they reach the builder.
        return XXPBBase.UserInfo.newBuilder().setUdid(udid == null ? "" : udid).setDeviceModel(Build.MODEL)
                .setVersion(version == null ? "" : version).setChannelId(channelId)
                .setPackageName(context.getPackageName()).build();
    }
}
