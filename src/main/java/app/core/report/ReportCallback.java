/*
 * Handles the result of a single-record upload. It logs the response and forwards success or
 * failure to an optional ResultCallback. On a 401 response it also flags a token refresh and asks
 * the StsTokenManager to fetch a new token.
 */
package app.core.report;

import com.galravex.apm.ReportDataManager;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.bean.ResponseBean;

import app.core.util.Logger;

public class ReportCallback extends AbsBaseRequest.CallBack{

    public final StsTokenManager reporter;
    public final StsTokenManager.ResultCallback listener;

    public ReportCallback(StsTokenManager reporter,StsTokenManager.ResultCallback listener) {
        this.reporter = reporter;
        this.listener = listener;
    }


    @Override
    public void onRequestDefeat(ResponseBean data) {
        super.onRequestDefeat(data);
        Logger.log("reportSingleData,onRequestDefeat,data=" + data);
        // The listener may be null; it is told of every failure, including a 401, before any
        // refresh starts.
        if (listener != null) {
            listener.onFailure();
        }
        // 401 means the token expired: fetch a new one
        if (data != null && data.getCode() == 401) {
            // The refresh flag is set before the fetch is started, so it is already true while the
            // new token request runs.
            ReportDataManager.get().mIsRefreshToken = true;
            reporter.fetchStsToken();
        }
    }

    @Override
    public void onRequestSuccess(Object success) {
        super.onRequestSuccess(success);
        Logger.log("reportSingleData,onRequestSuccess,data=" + success);
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
