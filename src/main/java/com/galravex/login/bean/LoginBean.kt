/*
 * A login answer's fields, each tied by JsonKey to its JSON name. Strings default to empty and
 * ageStatus to 0.
 */
package com.galravex.login.bean

import com.urlhttp.annotation.JsonKey

class LoginBean {
    @JsonKey("uid")
    var uid: String = ""

    @JsonKey("token")
    var token: String = ""

    @JsonKey("userName")
    var userName: String = ""

    @JsonKey("mobile")
    var mobile: String = ""

    @JsonKey("ageStatus")
    var ageStatus: Int = 0

    @JsonKey("chat_service")
    var chat_service: String = ""
}
