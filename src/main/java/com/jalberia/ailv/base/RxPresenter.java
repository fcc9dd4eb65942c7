/*
 * Holds the attached view and every request subscription started through addSubscription, so
 * detachView can drop the view and cancel all of them together.
 */
package com.jalberia.ailv.base;

import com.jalberia.ailv.retrofit.API;
import com.jalberia.ailv.retrofit.RetrofitService;
import com.jalberia.ailv.rxjava.HttpResultFunc;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter 基类：请求在 io 线程发出，HttpResultFunc 取出 data，结果回到主线程；detachView 时取消未完成的请求
 */
public class RxPresenter<V extends BaseView> implements BasePresenter<V> {

    protected V mView;
    /**
     * Each presenter builds its own API proxy when it is constructed.
     */
    protected API api = RetrofitService.createRetrofitService(API.class);
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    @Override
    public void attachView(V mvpView) {
        this.mView = mvpView;
    }

    @Override
    public void detachView() {
        this.mView = null;
        // clear unsubscribes every request but leaves the group usable, so new requests can still
        // be added after detaching.
        mCompositeSubscription.clear();
    }

    protected void addSubscription(Observable observable, Subscriber subscriber) {
        // subscribeOn also moves the map step onto the io thread.
        mCompositeSubscription.add(observable
                .map(new HttpResultFunc())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }
}
