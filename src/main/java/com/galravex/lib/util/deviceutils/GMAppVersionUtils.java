/*
 * Returns the app's versionName, or an empty string when it is null or the package lookup throws.
 */
package com.galravex.lib.util.deviceutils;

import android.content.Context;

public class GMAppVersionUtils {

    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }
}
