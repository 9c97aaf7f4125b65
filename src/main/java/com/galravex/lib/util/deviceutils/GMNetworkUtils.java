/*
 * Two network checks: the type comes from a.c, and the connected test asks ConnectivityManager for
 * the active network.
 */
package com.galravex.lib.util.deviceutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.netease.mobsec.poly.a;

public class GMNetworkUtils {

    public static int getNetworkType(Context context) {
        return a.c(context);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when there is no active network.
        return info != null && info.isConnected();
    }
}
