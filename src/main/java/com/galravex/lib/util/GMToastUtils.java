/*
 * Shows a short toast on the application context that SDKContextHolder.init stored, so init must
 * run first.
 */
package com.galravex.lib.util;

import android.widget.Toast;

import com.galravex.lib.SDKContextHolder;

public class GMToastUtils {

    public static void show(String message) {
        Toast.makeText(SDKContextHolder.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
