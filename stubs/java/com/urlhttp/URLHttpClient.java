// Stand-in for the URLHttp library (no registry serves it): runs each request through
// java.net.HttpURLConnection off the main thread and answers on the main looper.
package com.urlhttp;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class URLHttpClient {
    private final int connectTimeoutMs;
    private final int readTimeoutMs;
    private final EventListener.Factory eventListenerFactory;
    private final List<Interceptor> interceptors;
    private final boolean log;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private URLHttpClient(Builder builder) {
        connectTimeoutMs = builder.connectTimeoutMs;
        readTimeoutMs = builder.readTimeoutMs;
        eventListenerFactory = builder.eventListenerFactory;
        interceptors = new ArrayList<>(builder.interceptors);
        log = builder.log;
    }

    public void enqueue(Request request, CallBack callBack) {
        for (Interceptor interceptor : interceptors) {
            request = interceptor.intercept(request);
        }
        Call call = new Call(request);
        EventListener listener = eventListenerFactory != null ? eventListenerFactory.create(call) : null;
        executor.execute(() -> {
            try {
                Response response = execute(call, listener);
                if (listener != null) listener.callEnd(call);
                if (callBack != null) mainHandler.post(() -> callBack.onResponse(response));
            } catch (Exception e) {
                if (log) Log.d("URLHttp", call.getRequest().httpUrl.url + " failed", e);
                if (listener != null) listener.callFailed(call, e);
                if (callBack != null) mainHandler.post(() -> callBack.onFailure(e));
            }
        });
    }

    private Response execute(Call call, EventListener listener) throws IOException {
        Request request = call.getRequest();
        if (listener != null) listener.callStart(call);
        HttpURLConnection connection = (HttpURLConnection) new URL(request.httpUrl.url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeoutMs);
            connection.setReadTimeout(readTimeoutMs);
            connection.setRequestMethod(request.method);
            for (Map.Entry<String, List<String>> header : request.headers.entrySet()) {
                for (String value : header.getValue()) {
                    connection.addRequestProperty(header.getKey(), value);
                }
            }
            if (request.requestBody != null) {
                connection.setRequestProperty("Content-Type", request.requestBody.contentType);
            }
            if (listener != null) listener.requestHeadersEnd(call, request);
            if (request.requestBody != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.requestBody.content);
                }
            }
            int code = connection.getResponseCode();
            if (listener != null) listener.responseHeadersEnd(call, new Response(code, null));
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    stream.transferTo(body);
                }
            }
            if (listener != null) listener.responseBodyEnd(call, body.size());
            if (log) Log.d("URLHttp", request.method + " " + request.httpUrl.url + " -> " + code);
            return new Response(code, body.toString(StandardCharsets.UTF_8.name()));
        } finally {
            connection.disconnect();
        }
    }

    public void release() {
        executor.shutdown();
    }

    public static class Builder {
        private int connectTimeoutMs = 10000;
        private int readTimeoutMs = 10000;
        private EventListener.Factory eventListenerFactory;
        private final List<Interceptor> interceptors = new ArrayList<>();
        private boolean log;

        public Builder connectTimeOut(int timeout, TimeUnit unit) {
            connectTimeoutMs = (int) unit.toMillis(timeout);
            return this;
        }

        public Builder readTimeOut(int timeout, TimeUnit unit) {
            readTimeoutMs = (int) unit.toMillis(timeout);
            return this;
        }

        public Builder eventListenerFactory(EventListener.Factory factory) {
            eventListenerFactory = factory;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder openLog(boolean open) {
            log = open;
            return this;
        }

        public URLHttpClient build() {
            return new URLHttpClient(this);
        }
    }
}
