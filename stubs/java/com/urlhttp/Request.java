// Stand-in for the URLHttp library (no registry serves it): an HTTP request and its builder.
package com.urlhttp;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Request {

    public static class HttpUrl {
        public final String url;

        HttpUrl(String url) {
            this.url = url;
        }
    }

    public final HttpUrl httpUrl;
    public final String method;
    public final Map<String, List<String>> headers;
    public final RequestBody requestBody;
    private final Set<String> removedHeaders;

    private Request(Builder builder, String url) {
        httpUrl = new HttpUrl(url);
        method = builder.method;
        headers = builder.headers;
        requestBody = builder.body;
        removedHeaders = builder.removedHeaders;
    }

    /**
     * Adds a header that the request neither has nor removed itself: an interceptor's default
     * never replaces the request's own choice.
     */
    public void addHeader(String name, String value) {
        if (!removedHeaders.contains(name)) {
            headers.putIfAbsent(name, Collections.singletonList(value));
        }
    }

    public static class Builder {
        private String url = "";
        private String method = "GET";
        private final Map<String, List<String>> headers = new LinkedHashMap<>();
        private final Set<String> removedHeaders = new HashSet<>();
        private Map<String, Object> query;
        private RequestBody body;

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Builder addHeader(Map<String, String> headMap) {
            if (headMap != null) {
                for (Map.Entry<String, String> entry : headMap.entrySet()) {
                    headers.put(entry.getKey(), Collections.singletonList(entry.getValue()));
                }
            }
            return this;
        }

        public Builder removeHeader(String name) {
            headers.remove(name);
            removedHeaders.add(name);
            return this;
        }

        public Builder get(Map<String, Object> params) {
            method = "GET";
            query = params;
            return this;
        }

        public Builder post(RequestBody requestBody) {
            method = "POST";
            body = requestBody;
            return this;
        }

        public Request build() {
            String full = url;
            if (query != null && !query.isEmpty()) {
                full += (url.contains("?") ? "&" : "?") + encode(query);
            }
            return new Request(this, full);
        }
    }

    static String encode(Map<String, Object> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (sb.length() > 0) sb.append('&');
                sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }
}
