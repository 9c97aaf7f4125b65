/*
 * Process-wide request settings held as public static strings. Each starts empty, so code that
 * reads one before it is set gets an empty string rather than null. Any code may overwrite them at
 * any time.
 */
package com.galravex.lib.network.net;

/**
 * Settings a game gives the SDK before its first request.
 */
public class HttpConstant {
    /**
     * The SDK server's base URL, empty until the game sets it.
     */
    public static String appraisalUrl = "";
    /**
     * The log store's base URL, set by StsTokenManager from the STS answer.
     */
    public static String trackUrl = "";
    public static String SDK_PACK_NAME = "";
    public static String SDK_APPID = "";
    public static String SDK_GAME_ID = "";
    public static String SDK_PROMOTE_ID = "";
    public static String SDK_PROMOTE_INFO = "";
    public static String IMEI = "";
    public static String SDK_CHANNEL_ID = "";
    public static String SDK_IS_BAG = "";
    public static String SDK_SHA1Key = "";
    public static String SDK_PARAMS_SIGN = "";
}
