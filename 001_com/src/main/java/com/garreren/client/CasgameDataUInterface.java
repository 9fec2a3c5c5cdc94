/*
 * Data-service entry points whose bodies are empty. netInit and smsInit take a context plus game,
 * program, phone, channel, package and version identifiers, and they return without using any of
 * them.
 */
package com.garreren.client;

import android.content.Context;

/**
 * 数据服务接口类（空实现）
 */
public class CasgameDataUInterface {

    /**
     * 数据初始化
     */
    public static void netInit(Context contextsd, String smsgameid,
                               String programIds, String phoneIds, String chanelIds, String packagenames,
                               String packnameins, int versionCodins, String versionNames, String uuSdkVerss,
                               String nycsdkversions) {

    }

    /**
     * Same shape as netInit, with an extra int grammerId after phoneIds. It also does nothing.
     */
    public static void smsInit(Context contextsd, String smsgameid,
                               String programIds, String phoneIds, int grammerId, String chanelIds,
                               String packagenames, String packnameins, int versionCodins,
                               String versionNames, String uuSdkVerss, String nycsdkversions) {

    }
}
