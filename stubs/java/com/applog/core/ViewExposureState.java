// Stand-in for the AppLog analytics SDK (not rebuilt): whether a tracked view is exposed now.
package com.applog.core;

public class ViewExposureState {
    public boolean exposed;
}
