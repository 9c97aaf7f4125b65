/*
 * Points the token request at the stsToken path on the appraisal host. The static full URL joins
 * the same two parts.
 */
package app.core.report;

import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;

public class StsTokenRequest extends AbsBaseRequest {

    /**
     * The full URL is computed once when the class loads, so later changes to appraisalUrl do not
     * reach this constant.
     */
    public static final String stsTokenUrl = HttpConstant.appraisalUrl + "/api/v1/app/stsToken";

    @Override
    public String setUrl() {
        return "/api/v1/app/stsToken";
    }

    @Override
    public String setBaseUrl() {
       return HttpConstant.appraisalUrl;
    }
}
