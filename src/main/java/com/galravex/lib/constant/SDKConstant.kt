/*
 * Keeps SDK configuration in global mutable fields shared by every caller. Only VERSION_NAME,
 * SDK_TAG and BUILD_ENVIRONMENT are fixed; the rest start empty, false or zero.
 */
package com.galravex.lib.constant

object SDKConstant {
    const val VERSION_NAME = "1.3.0.1"
    var SDK_APP_KEY = ""
    var SDK_APP_ID = ""
    var SDK_CHANNEL = ""
    var ALIYUN_SECURITY_TOKEN = ""
    var ALIYUN_ACCESS_KEY_ID = ""
    var ALIYUN_ACCESS_KEY_SECRET = ""
    var ALIYUN_PROJECT = ""
    var ALIYUN_LOGSTORE = ""
    var ALIYUN_LOGSTORE_APM = ""
    var ALIYUN_ENDPOINT = ""
    var ALIYUN_EXPIRATION = ""
    var IS_INIT_LOGIN = false
    var IS_INIT_PAY = false
    var IS_LOG = false
    var IS_BOX = false
    val SDK_TAG = "SDKConfigure"
    var USE_TRACKER = 0
    var USER_AGENT = ""
    var OAID_ERROR = ""
    val BUILD_ENVIRONMENT = "product"
}
