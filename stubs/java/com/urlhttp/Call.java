// Stand-in for the URLHttp library (no registry serves it): one call of a request.
package com.urlhttp;

public class Call {
    private final Request request;

    public Call(Request request) {
        this.request = request;
    }

    public Request getRequest() {
        return request;
    }
}
