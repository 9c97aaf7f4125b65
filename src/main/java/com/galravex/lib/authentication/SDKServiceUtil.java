/*
 * Hands out the SDK's module services. There is one TrackModuleService, built at class load and
 * shared by every caller, and the SDKLoginManager singleton for login.
 */
package com.galravex.lib.authentication;

import com.galravex.apm.TrackModuleService;
import com.galravex.login.SDKLoginManager;

public class SDKServiceUtil {
    private static final TrackModuleInterface sTrackService = new TrackModuleService();

    public static TrackModuleInterface getTrackService() {
        return sTrackService;
    }

    public static LoginModuleInterface getLoginService() {
        return SDKLoginManager.INSTANCE;
    }
}
