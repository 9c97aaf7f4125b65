/*
 * Describes the scene-data anti-cheat report request, posted to the path below on
 * HttpConstant.appraisalUrl.
 */
package sdk.security.yidun.request

import com.galravex.lib.network.net.AbsBaseRequest
import com.galravex.lib.network.net.HttpConstant

class SceneDataReportRequest : AbsBaseRequest() {
    override fun setUrl(): String = "/api/v1/anticheat/sceneData"

    override fun setBaseUrl(): String = HttpConstant.appraisalUrl
}
