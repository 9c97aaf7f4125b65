/*
 * Keeps a header map that any thread may change, and copies every entry onto each request passing
 * through intercept.
 */
package com.galravex.lib.network.net;

import com.urlhttp.Interceptor;
import com.urlhttp.Request;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Puts the SDK's default headers on each request that does not set or remove them itself.
 */
public class HeaderInterceptor implements Interceptor {
    /**
     * A ConcurrentHashMap, so headers may change while intercept iterates without a
     * ConcurrentModificationException. A null key or value throws.
     */
    private final Map<String, String> mHeaders = new ConcurrentHashMap<>();

    public void addHeader(String key, String value) {
        mHeaders.put(key, value);
    }

    public void removeHeader(String key) {
        mHeaders.remove(key);
    }

    @Override
    public Request intercept(Request request) {
        for (Map.Entry<String, String> entry : mHeaders.entrySet()) {
            request.addHeader(entry.getKey(), entry.getValue());
        }
        return request;
    }
}
