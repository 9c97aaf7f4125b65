package com.galravex.lib

object GMSDKUtil {
    val SDKVersionCODE = 2
    /**
     * Same string as SDKConstant.VERSION_NAME; keep the two in step.
     */
    val SDKVersionName = "1.3.0.1"
    private const val TAG = "GMSDKUtil"
    var inited = false
    var USE_SECURITY_MODULE = true
}
