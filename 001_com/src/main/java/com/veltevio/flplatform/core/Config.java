package com.veltevio.flplatform.core;

import constant.Constant;

/**
 * The game's settings: constant.Constant's fields plus the agent flags and the about box. Flags are
 * the strings "0" or "1".
 */
public class Config extends Constant {
    public static String FLAG_GIFT = "1";
    public static String FLAG_SOUND = "1";
    public static String FLAG_SHARE = "1";

    public static String ABOUT_INFO_COMPANY = "";
    public static String ABOUT_INFO_TEL = "";
    public static String ABOUT_INFO_MAIL = "";
    public static String ABOUT_INFO_SUFFIX = "";
    public static String ABOUT_INFO_VERSION = "";
    public static String ABOUT_INFO_CP = "";
    public static String ABOUT_INFO_GAMENAME = "";

    /**
     * The game server (gift, seven-day and update) as "http://host:port"; null keeps the addresses
     * written in ChuKongSDK.
     */
    public static String GAME_SERVER = null;
}
