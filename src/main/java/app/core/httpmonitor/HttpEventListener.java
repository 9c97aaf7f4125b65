/*
 * Turns the lifecycle events of an HTTP call into one HttpRequestRecord. callStart opens a record
 * with the URL, method and body. The header, status and size events add fields to it. callEnd
 * stamps the duration and reports it, and callFailed reports whatever has been gathered so far.
 * The record is a single field, so each callStart replaces the map left by the previous call on
 * this listener.
 */
package app.core.httpmonitor;

import com.urlhttp.Call;
import com.urlhttp.EventListener;
import com.urlhttp.Request;
import com.urlhttp.RequestBody;
import com.urlhttp.Response;
import com.urlhttp.json.JsonConverter;

import java.util.List;
import java.util.Map;

public class HttpEventListener extends EventListener {

    public HttpRequestRecord reporter = new HttpRequestRecord("urlHttp");

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        Request request = call.getRequest();
        RequestBody requestBody = request.requestBody;
        // A request with no body passes an empty string rather than null, so the record always
        // stores a request_body field.
        reporter.start(request.httpUrl.url, request.method, requestBody != null ? requestBody.bodyString() : "");
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        reporter.finish();
    }

    @Override
    public void callFailed(Call call, Throwable throwable) {
        super.callFailed(call, throwable);
        // Reports only if callStart opened a map and report has not discarded it. No response_time
        // is added on this path.
        if (reporter.data != null) {
            reporter.report();
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        Map<String, List<String>> headers = request.headers;
        // Headers are serialized to JSON only when present; a null or empty header map is stored
        // as an empty string.
        String requestHeaders = headers != null && !headers.isEmpty() ? JsonConverter.objectToJson(headers) : "";
        reporter.data.put("request_header", requestHeaders);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        int code = response.code;
        if (reporter.data != null) {
            reporter.data.put("status_code", code);
        }
    }

    @Override
    public void responseBodyEnd(Call call, long bytesRead) {
        super.responseBodyEnd(call, bytesRead);
        if (reporter.data != null) {
            reporter.data.put("response_size", bytesRead);
        }

    }
}
