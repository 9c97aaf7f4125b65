/*
 * Keeps the logged-in user's fields in the private xqhy_sp_login preferences. It also mirrors the
 * token into HttpRequestHelper's default X-Token header, so saving or clearing also changes what
 * later requests carry.
 */
package sdk.core.login.session

import android.content.Context
import android.content.SharedPreferences
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.network.net.HttpRequestHelper

/**
 * The stored login: AutoLoginActivity reads its uid on the next start.
 */
object UserSessionStore {
    private fun preferences(): SharedPreferences =
        SDKContextHolder.getContext().getSharedPreferences("xqhy_sp_login", Context.MODE_PRIVATE)

    fun saveUserInfo(uid: String, token: String, userName: String, mobile: String, ageStatus: Int, chatService: String) {
        preferences().edit()
            .putString("xqhy_uid", uid)
            .putString("xqhy_token", token)
            .putString("xqhy_user_name", userName)
            .putString("xqhy_mobile", mobile)
            .putInt("xqhy_age_status", ageStatus)
            .putString("xqhy_chat_service", chatService)
            .commit()
        HttpRequestHelper.addHeader("X-Token", token)
    }

    /**
     * Returns "" instead of null when no uid has been stored.
     */
    fun getUid(): String = preferences().getString("xqhy_uid", "") ?: ""

    fun clear() {
        // Clears every key in the file, not only the ones saveUserInfo writes.
        preferences().edit().clear().commit()
        HttpRequestHelper.removeHeader("X-Token")
    }
}
