/*
 * Holds one shared instance with an activity list, null until assigned, and a foreground flag that
 * starts false.
 */
package app.core;

import android.app.Activity;

import java.util.LinkedList;

public class ActivityTracker {
    public static final ActivityTracker instance = new ActivityTracker();

    public LinkedList<Activity> activities = null;

    public boolean foreground = false;
}
