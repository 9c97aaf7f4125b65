// Stand-in for the URLHttp library (no registry serves it): hears the answer of an enqueued call.
package com.urlhttp;

public interface CallBack {
    void onResponse(Response response);

    void onFailure(Exception e);
}
