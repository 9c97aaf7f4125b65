/*
 * Collects the fields of one HTTP request into an insertion-ordered map and hands it to
 * ReportDataManager. start resets both the map and the start clock. Callers then add fields.
 * finish adds the elapsed time and calls report, which either uploads the map or clears it and
 * sets it to null. Callers test data for null to know whether a record is still open.
 */
package app.core.httpmonitor;

import android.util.Base64;

import com.galravex.apm.ReportDataManager;
import com.galravex.apm.TrackManager;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

import app.core.MetricsHelper;
import app.core.util.InitStatus;
import app.core.util.Logger;

public class HttpRequestRecord {

    public Map<String, Object> data;
    public long startTime;

    /**
     * The tag argument is ignored; no field keeps it.
     */
    public HttpRequestRecord(String tag) {
    }

    public void start(String url, String method, String requestBody) {

        startTime = System.currentTimeMillis();
        data = new LinkedHashMap<>();
        data.put("url", url);
        data.put("method", method);
        if (requestBody != null) {
            // The body is stored Base64-encoded from its UTF-8 bytes, and NO_WRAP keeps the result
            // on a single line.
            requestBody = new String(Base64.encode(requestBody.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
        } else {
            requestBody = "";
        }

        data.put("request_body", requestBody);
    }

    public final void report() {
        if (data != null && !data.isEmpty()) {
            String url = (String) data.get("url");
            int statusCode = MetricsHelper.instance.extractStatusCode(data);
            RequestFilter filter = RequestFilter.InstanceHolder.INSTANCE;
            // A record is held back only when all three hold: the status is below 404,
            // filter.trackerReady is false, and tracker init is DONE. For example, 200 with
            // trackerReady false and init DONE gives pass false, so the record is dropped. A
            // status of 500 always passes.
            boolean pass = !(statusCode < 404 && !filter.trackerReady && TrackManager.initStatus() == InitStatus.DONE);
            if (!ReportDataManager.get().reportFilter(url) && pass) {
                Logger.log("reportData,url=" + url);
                ReportDataManager.get().reportSingleData("http_request", data);
            } else {
                // Nulling data makes later finish or callFailed calls skip this request.
                data.clear();
                data = null;
            }
        }
    }

    public HttpRequestRecord(long callId, String tag) {
    }

    public void finish() {

        if (data != null) {
            long endTime = System.currentTimeMillis();
            // The elapsed time is in milliseconds; a start at 1000 and an end at 1250 store 250.
            data.put("response_time", endTime - startTime);
            report();
        }
    }
}
