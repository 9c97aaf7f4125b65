/*
 * Covers starting the tracking module, supplying listener factories for both OkHttp and URLHttp
 * clients, and setting the user and server ids.
 */
package com.galravex.lib.authentication;

import android.content.Context;

import okhttp3.EventListener;

/**
 * The performance tracking module, as the SDK and the game reach it.
 */
public interface TrackModuleInterface {
    void trackModuleInit(Context context, int type, int netSampleRate);

    void trackModulePreInit();

    EventListener.Factory getOkHttpListener();

    com.urlhttp.EventListener.Factory getURLHttpListener();

    void setTrackOptions(String userId, String serverId);
}
