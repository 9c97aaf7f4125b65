/*
 * The login module's singleton. It reads the uid from UserSessionStore and passes login and logout
 * to the game's listener, doing nothing when none is set.
 */
package com.galravex.login

import com.galravex.lib.authentication.LoginModuleInterface
import com.galravex.login.bean.LoginBean
import sdk.core.login.session.UserSessionStore

object SDKLoginManager : LoginModuleInterface {
    var clipboardToken: String? = null
    var box = false

    /**
     * The game's listener for login and logout.
     */
    var loginListener: LoginListener? = null

    fun callbackLoginSuccess(loginBean: LoginBean) {
        loginListener?.onLoginSuccess(loginBean)
    }

    override fun getUserId(): String = UserSessionStore.getUid()

    override fun logout() {
        // The session is cleared before the listener hears of the logout.
        UserSessionStore.clear()
        loginListener?.onLogout()
    }

    interface LoginListener {
        fun onLoginSuccess(loginBean: LoginBean)

        fun onLogout()
    }
}
