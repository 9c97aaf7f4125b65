/*
 * An immutable answer: code, message and typed data are fixed at construction, and toString prints
 * all three.
 */
package com.galravex.lib.network.net.bean;

/**
 * The SDK server's answer {"code":..,"msg":..,"data":{..}}; for the log store, code is the HTTP
 * status.
 */
public class ResponseBean<T> {
    private final int code;
    private final String msg;
    private final T data;

    /**
     * For a transport failure, ServerCallBack passes -1 and the exception's text. data may be
     * null.
     */
    public ResponseBean(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ResponseBean{code=" + code + ", msg=" + msg + ", data=" + data + "}";
    }
}
