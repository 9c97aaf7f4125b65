/*
 * Writes debug logs only while SDKConstant reports IS_LOG as true.
 */
package com.galravex.lib.util.log;

import android.util.Log;

import com.galravex.lib.constant.SDKConstant;

public class GMLogUtils {

    public static void d(String tag, String message) {
        if (SDKConstant.INSTANCE.getIS_LOG()) {
            Log.d(tag, message);
        }
    }
}
