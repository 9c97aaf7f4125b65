/*
 * An interceptor that returns each request as it came, so placing it in a chain has no effect.
 */
package com.galravex.lib.network.net;

import com.urlhttp.Interceptor;
import com.urlhttp.Request;

public class StatisInterceptor implements Interceptor {

    @Override
    public Request intercept(Request request) {
        // Nothing in the SDK says what it adds: the request passes unchanged.
        return request;
    }
}
