/*
 * Receives a success model or a failure code and message, then completion.
 */
package com.jalberia.ailv.rxjava;

import java.io.IOException;

public interface ApiCallback<T> {
    abstract void onSuccess(T model) throws IOException;

    abstract void onFailure(int code, String msg);

    abstract void onCompleted();
}
