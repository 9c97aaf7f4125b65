/*
 * Describes the anti-cheat config request, sent to HttpConstant.appraisalUrl, which the tests
 * point at their local server.
 */
package sdk.security.yidun.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

class AntiCheatConfigRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/v1/anticheat/config"

    override fun setBaseUrl(): String = HttpConstant.appraisalUrl
}
