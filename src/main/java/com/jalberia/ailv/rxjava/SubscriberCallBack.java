/*
 * Adapts an RxJava Subscriber to an ApiCallback. Each emitted item goes to onSuccess, and each
 * error is turned into a code and message before it reaches onFailure. The error path also calls
 * the callback's onCompleted, because Rx ends a stream with either onError or onCompleted and
 * never both. The callback therefore sees completion on both paths.
 */
package com.jalberia.ailv.rxjava;

import com.jalberia.ailv.MyApplication;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import retrofit2.HttpException;

import rx.Subscriber;

public class SubscriberCallBack<T> extends Subscriber<T> {
    private ApiCallback<T> apiCallback;

    public SubscriberCallBack(ApiCallback<T> apiCallback){
        this.apiCallback=apiCallback;
    }


    @Override
    public void onCompleted() {

        apiCallback.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        if(e instanceof ApiException){
            //统一登录错误处理
            if(((ApiException) e).getCode()==401){
                MyApplication.getInstance().onLoginFailure();
            }else {
                apiCallback.onFailure(((ApiException) e).getCode(), e.getMessage());
            }
        }else if(e instanceof SocketTimeoutException || e instanceof UnknownHostException || e instanceof HttpException){
                apiCallback.onFailure(0, "网络异常");
        }else {
            apiCallback.onFailure(0, "服务器异常");
        }
        apiCallback.onCompleted();
    }

    @Override
    public void onNext(T t) {
        try {
            apiCallback.onSuccess(t);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
