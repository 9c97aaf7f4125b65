/*
 * Sends a "login" statistics event through StatisManager, carrying the user name.
 */
package sdk.core.login.report

import com.galravex.statistics.StatisManager

class LoginEventReporter {
    fun reportLogin(userName: String) {
        StatisManager.setOnEvent("login", mapOf("user_name" to userName))
    }
}
