/*
 * Outcome of one request: the two a factories set either the result or the error, and dispatch
 * treats a null error as success. Passing a BleError selects the error overload, because it is
 * more specific than the generic one. p.a is the error callback that BaseRequest.deliverError
 * calls, and p.b is a typed success callback.
 */
package com.garvatec.ble;

/**
 * 请求结果: 解析出的数据或错误
 */
public class p<T> {

    public interface a {
        void onErrorResponse(BleError error);
    }

    public interface b<T> {
        void onResponse(T response);
    }

    final T result;
    final BleError error;

    private p(T result, BleError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> p<T> a(T result) {
        return new p<>(result, null);
    }

    public static <T> p<T> a(BleError error) {
        return new p<>(null, error);
    }
}
