/*
 * Collects monitoring details for OkHttp calls. The factory from get gives each call that
 * ReportDataManager's URL filter does not exclude its own listener, with a fresh sequential id,
 * and that listener fills one HttpRequestRecord. OkHttp fires the callbacks in call order.
 * callStart starts the record with URL, method and a text form of the request body. Later events
 * put the server address, request headers, status code and response size into the record's data
 * map. callEnd calls finish on the record, while callFailed calls report.
 */
package com.galravex.apm.network;

import com.urlhttp.json.JsonConverter;
import com.galravex.apm.ReportDataManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import app.core.httpmonitor.HttpRequestRecord;

public class OKHttpListener extends EventListener {

    /**
     * Holds the state for one call only, since the factory creates a new listener per call; it is
     * tagged "okHttp" with the factory-assigned id.
     */
    private final HttpRequestRecord mHttpEventData;

    /**
     * The id counter lives in this factory's closure, so ids start at 0 and increase only among
     * calls made through the same factory. The filter runs before getAndIncrement, so excluded
     * calls use no id: of three calls where the second is filtered, the others get 0 and 1.
     */
    public static EventListener.Factory get() {
        final AtomicLong nextCallId = new AtomicLong();
        return new EventListener.Factory() {
            public EventListener create(Call call) {
                Request request = call.request();
                // A filtered URL gets the shared no-op listener, so nothing is recorded for that
                // call.
                if (ReportDataManager.get().reportFilter(request.url().toString())) {
                    return EventListener.NONE;
                }
                long callId = nextCallId.getAndIncrement();
                return new OKHttpListener(callId);
            }
        };
    }

    private OKHttpListener(long callId) {
        mHttpEventData = new HttpRequestRecord(callId, "okHttp");
    }

    /**
     * Writes the whole body into an in-memory Okio buffer and decodes it as text; a null body or
     * an IOException gives an empty string.
     */
    private String requestBody2String(RequestBody requestBody) {
        if (requestBody == null) return "";
        final Buffer buffer = new Buffer();
        try {
            requestBody.writeTo(buffer);
            Charset charset = Charset.forName("utf-8");
            MediaType contentType = requestBody.contentType();
            if (contentType != null) {
                // With a content type present, its charset parameter is used, and the platform
                // default when it names none; UTF-8 is kept only when there is no content type.
                charset = contentType.charset(Charset.defaultCharset());
            }
            return buffer.readString(charset);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Renders each part as its own header lines "name:value" + CRLF, then Content-Type and
     * Content-Length lines when known, then the body text plus CRLF. Parts are concatenated with
     * no boundary markers.
     */
    private String multipartBody2String(final MultipartBody requestBody) {
        StringBuilder sb = new StringBuilder();
        for (MultipartBody.Part part : requestBody.parts()) {
            Headers headers = part.headers();
            boolean multipart = false;
            if (headers != null) {
                for (int i = 0; i < headers.size(); i++) {
                    sb.append(headers.name(i)).append(":").append(headers.value(i)).append("\r\n");
                }
            }
            RequestBody body = part.body();
            MediaType contentType = body.contentType();
            if (contentType != null) {
                sb.append("Content-Type:").append(contentType).append("\r\n");
                // Only an exact, parameterless "multipart/form-data" type string suppresses the
                // body text below; any other type, including one with parameters, is decoded as
                // text.
                multipart = "multipart/form-data".equals(contentType.toString());
            }
            try {
                // A length of -1 means unknown and adds no line; if contentLength throws, the
                // trace is printed and only that line is skipped.
                long contentLength = body.contentLength();
                if (contentLength != -1) {
                    sb.append("Content-Length:").append(contentLength).append("\r\n");
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!multipart) {
                sb.append(requestBody2String(body)).append("\r\n");
            }
        }
        return sb.toString();
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        Request request = call.request();
        RequestBody requestBody = request.body();
        String bodyString;
        if (requestBody instanceof MultipartBody) {
            bodyString = multipartBody2String((MultipartBody) requestBody);
        } else {
            bodyString = requestBody2String(requestBody);
        }
        mHttpEventData.start(request.url().toString(), request.method(), bodyString);
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);
        if (mHttpEventData.data != null) {
            mHttpEventData.report();
        }
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);
        mHttpEventData.finish();
    }

    @Override
    public void dnsEnd(Call call, String domainName, List<InetAddress> inetAddressList) {
        super.dnsEnd(call, domainName, inetAddressList);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        String hostAddress = inetSocketAddress.getAddress().getHostAddress();
        Map<String, Object> dataMap = mHttpEventData.data;
        if (dataMap != null) {
            dataMap.put("service_ip", hostAddress);
        }
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        String hostAddress = inetSocketAddress.getAddress().getHostAddress();
        Map<String, Object> dataMap = mHttpEventData.data;
        if (dataMap != null) {
            dataMap.put("service_ip", hostAddress);
        }
    }

    @Override
    public void requestHeadersEnd(Call call, Request request) {
        super.requestHeadersEnd(call, request);
        final Map<String, List<String>> multimap = request.headers().toMultimap();
        String headerJson = multimap != null && !multimap.isEmpty() ? JsonConverter.objectToJson(multimap) : "";
        mHttpEventData.data.put("request_header", headerJson);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);
        int code = response.code();
        Map<String, Object> dataMap = mHttpEventData.data;
        if (dataMap != null) {
            dataMap.put("status_code", code);
        }
    }

    @Override
    public void responseBodyEnd(Call call, long byteCount) {
        super.responseBodyEnd(call, byteCount);
        Map<String, Object> dataMap = mHttpEventData.data;
        if (dataMap != null) {
            dataMap.put("response_size", byteCount);
        }
    }
}
