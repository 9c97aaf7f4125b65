/*
 * Requests temporary credentials for the "apm" module through StsTokenRequest as a JSON POST. On
 * success it copies the key id, secret, security token, project, endpoint and log store into
 * SDKConstant. It then builds the tracking URL, marks tracker init DONE and asks ReportDataManager
 * to upload stored data. A failure only runs the base handler, so init status and credentials stay
 * unchanged. ResultCallback is the interface that ReportCallback forwards upload outcomes to.
 */
package app.core.report;

import com.galravex.apm.ReportDataManager;
import com.galravex.apm.TrackManager;
import com.galravex.apm.bean.StsToken;
import com.galravex.lib.constant.SDKConstant;
import com.galravex.lib.network.net.AbsBaseRequest;
import com.galravex.lib.network.net.HttpConstant;
import com.galravex.lib.network.net.bean.ResponseBean;

import java.util.LinkedHashMap;
import java.util.Map;

import app.core.util.InitStatus;

public class StsTokenManager {

    public void fetchStsToken() {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("module", "apm");
        AbsBaseRequest request = new StsTokenRequest();
        request.setCallBack(new AbsBaseRequest.CallBack<ResponseBean<StsToken>>() {

            public void onRequestDefeat(ResponseBean responseBean) {
                super.onRequestDefeat(responseBean);
            }

            public void onRequestSuccess(ResponseBean<StsToken> responseBean) {
                super.onRequestSuccess(responseBean);
                // Both the response and its data must be non-null; otherwise nothing is updated
                // and init is not marked DONE.
                if (responseBean != null && responseBean.getData() != null) {
                    StsToken data = responseBean.getData();
                    SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_ID(data.accessKeyId);
                    SDKConstant.INSTANCE.setALIYUN_ACCESS_KEY_SECRET(data.accessKeySecret);
                    SDKConstant.INSTANCE.setALIYUN_SECURITY_TOKEN(data.securityToken);
                    SDKConstant.INSTANCE.setALIYUN_PROJECT(data.project);
                    SDKConstant.INSTANCE.setALIYUN_ENDPOINT(data.endpoint);
                    SDKConstant.INSTANCE.setALIYUN_LOGSTORE_APM(data.logStore);

                    // The host is the project name prefixed to the endpoint, so both must be set
                    // on the lines above before this runs.
                    HttpConstant.trackUrl = "https://" + SDKConstant.INSTANCE.getALIYUN_PROJECT() + "." + SDKConstant.INSTANCE.getALIYUN_ENDPOINT();
                    // DONE is set before the stored data is sent, because the upload filters in
                    // the HTTP monitor compare init status against DONE.
                    TrackManager.setInitStatus(InitStatus.DONE);
                    ReportDataManager.get().reportDataFromDB();

                }
            }
        });
        request.sendPostJsonRequest(params);
    }

    public interface ResultCallback {
        void onFailure();

        void onSuccess();
    }
}
