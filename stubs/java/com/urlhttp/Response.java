// Stand-in for the URLHttp library (no registry serves it): the status and body text of an answer.
package com.urlhttp;

public class Response {
    public final int code;
    public final String body;

    public Response(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
