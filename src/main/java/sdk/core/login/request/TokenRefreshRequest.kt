/*
 * Describes the token-refresh request, sent to HttpConstant.appraisalUrl like the other request
 * classes here.
 */
package sdk.core.login.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

class TokenRefreshRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/v1/login/refreshToken"

    override fun setBaseUrl(): String = HttpConstant.appraisalUrl
}
