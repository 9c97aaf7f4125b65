// Stand-in for the URLHttp library (no registry serves it): changes each request before it is sent.
package com.urlhttp;

public interface Interceptor {
    Request intercept(Request request);
}
