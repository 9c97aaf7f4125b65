/*
 * Holds flag and id values, each property bound by @JsonKey to a JSON key that may differ from its
 * name.
 */
package com.galravex.security.bean

import com.urlhttp.annotation.JsonKey

class AlBean {

    @JsonKey("switch")
    var switch = 0

    @JsonKey("yidun_switch")
    var ydSwitch: Int = 0

    @JsonKey("yidun_appid")
    var ydAppId: String = ""

    @JsonKey("yidun_appkey")
    var ydAppKey: String = ""

    /**
     * Unlike the other strings, this one defaults to null rather than empty, so readers must
     * handle null.
     */
    @JsonKey("saf_appid")
    var safAppId: String? = null
}
