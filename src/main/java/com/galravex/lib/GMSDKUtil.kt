/*
 * Holds process-wide SDK version values plus mutable init and security-module flags.
 */
package com.galravex.lib

import com.galravex.lib.constant.SDKConstant

object GMSDKUtil {
    val SDKVersionCODE = 2
    val SDKVersionName = SDKConstant.VERSION_NAME
    private const val TAG = "GMSDKUtil"
    var inited = false
    var USE_SECURITY_MODULE = true
}
