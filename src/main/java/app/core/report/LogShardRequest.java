package app.core.report;

import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;

public class LogShardRequest extends AbsBaseRequest {

    /**
     * Built once at class load, so a logstore set later by a token fetch does not change this
     * path.
     */
    public static final String logShardUrl = "/logstores/" + SDKConstant.INSTANCE.getALIYUN_LOGSTORE_APM() + "/shards/lb";

    @Override
    public String setUrl() {
        return logShardUrl;
    }

    @Override
    public String setBaseUrl() {
        return HttpConstant.trackUrl;
    }

}
