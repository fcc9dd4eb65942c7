/*
 * An RxJava map step that unwraps the server's response envelope.
 */
package com.jalberia.ailv.rxjava;

import com.jalberia.ailv.models.BaseResponse;

import rx.functions.Func1;

/**
 * 取出返回外壳中的 data；code 不是 200 时抛出 ApiException(code, msg)
 */
public class HttpResultFunc<T> implements Func1<BaseResponse, T> {

    @Override
    public T call(BaseResponse response) {
        if (response.getCode() != 200) {
            throw new ApiException(response.getCode(), response.getMsg());
        }
        // The cast to T is unchecked, so a wrong type only shows up as a ClassCastException where
        // the caller uses the value.
        return (T) response.getData();
    }
}
