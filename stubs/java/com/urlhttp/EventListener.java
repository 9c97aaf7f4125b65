// Stand-in for the URLHttp library (no registry serves it): the events of one call, in the order
// the client fires them.
package com.urlhttp;

public abstract class EventListener {

    public interface Factory {
        EventListener create(Call call);
    }

    public void callStart(Call call) {
    }

    public void requestHeadersEnd(Call call, Request request) {
    }

    public void responseHeadersEnd(Call call, Response response) {
    }

    public void responseBodyEnd(Call call, long bytesRead) {
    }

    public void callEnd(Call call) {
    }

    public void callFailed(Call call, Throwable throwable) {
    }
}
