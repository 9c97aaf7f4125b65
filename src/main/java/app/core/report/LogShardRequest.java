/*
 * Request for the "/shards/lb" path of the configured APM log store, sent to the tracking host.
 */
package app.core.report;

import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;

public class LogShardRequest extends AbsBaseRequest {

    @Override
    public String setUrl() {
        return "/logstores/" + SDKConstant.INSTANCE.getALIYUN_LOGSTORE_APM() + "/shards/lb";
    }

    @Override
    public String setBaseUrl() {
        // trackUrl is assigned by StsTokenManager once a token arrives, so it is only meaningful
        // after a successful fetch.
        return HttpConstant.trackUrl;
    }

}
