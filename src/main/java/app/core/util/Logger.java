/*
 * Writes debug logs under one fixed tag, and stays silent until enabled is set true.
 */
package app.core.util;

import android.util.Log;

public class Logger {
    public static boolean enabled = false;

    public static void log(String message) {
        if (enabled) {
            Log.d("Track_Log", message);
        }
    }
}
