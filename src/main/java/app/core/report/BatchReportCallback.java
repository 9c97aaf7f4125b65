/*
 * Callback for batch uploads that only logs the failure or success response. The StsTokenManager
 * passed to the constructor is not kept.
 */
package app.core.report;

import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;

import app.core.util.Logger;

public class BatchReportCallback extends AbsBaseRequest.CallBack {



    public BatchReportCallback(StsTokenManager reporter) {
    }


    @Override
    public void onRequestDefeat(ResponseBean data) {
        super.onRequestDefeat(data);
        // Unlike the single-record callback, a failure here triggers no token refresh.
        Logger.log("reportMultiData,onRequestDefeat,data=" + data);
    }

    @Override
    public void onRequestSuccess(Object success) {
        super.onRequestSuccess(success);
        Logger.log("reportMultiData,onRequestSuccess,data=" + success);
    }
}
