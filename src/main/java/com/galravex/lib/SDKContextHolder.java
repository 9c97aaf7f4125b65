/*
 * Stores the contexts that the SDK's modules read through static getters. On init it also hooks a
 * lifecycle listener into the Application, which sets ActivityTracker's foreground flag. init must
 * run before any getter is used, or the getters return null. It ends by marking GMSDKUtil as
 * inited, after both contexts are stored.
 */
package com.galravex.lib;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import app.core.ActivityTracker;

/**
 * Holds the game's Activity and its application context for the SDK's modules.
 */
public class SDKContextHolder {
    private static Context sContext;
    private static Context sApplicationContext;

    public static void init(Context context) {
        // Replaced on every init, so the latest caller's context wins.
        sContext = context;
        Context applicationContext = context.getApplicationContext();
        // Registers only when the application context differs from the stored one, so repeated
        // init with the same Application adds no second listener.
        if (applicationContext != sApplicationContext && applicationContext instanceof Application) {
            ((Application) applicationContext).registerActivityLifecycleCallbacks(new ForegroundCallbacks());
        }
        sApplicationContext = applicationContext;
        GMSDKUtil.INSTANCE.setInited(true);
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    /**
     * Keeps ActivityTracker's foreground flag true while an activity is resumed.
     */
    private static class ForegroundCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            // Moving between activities pauses the old one before resuming the new one. The flag
            // goes false then true, so it is true while any activity is resumed.
            ActivityTracker.instance.foreground = true;
        }

        @Override
        public void onActivityPaused(Activity activity) {
            ActivityTracker.instance.foreground = false;
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
