package app.core;

import android.app.Activity;

import java.util.LinkedList;

public class ActivityTracker {
    public static final ActivityTracker instance = new ActivityTracker();

    public LinkedList<Activity> activities = null;

    public boolean foreground = false;

    /**
     * Sets the flag on the given tracker and returns the same value, so the call can be chained.
     */
    public static boolean setForeground(ActivityTracker tracker, boolean foreground) {
        tracker.foreground = foreground;
        return foreground;
    }
}
