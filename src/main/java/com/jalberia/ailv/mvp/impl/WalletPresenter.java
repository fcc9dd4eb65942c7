/*
 * Handles wallet work: loading a payment page as HTML, creating payments through getPayByCharge
 * and its WeChat variant, refreshing the member record, requesting an authorization URL and paging
 * through transaction history. Most methods show a loading indicator, subscribe through
 * addSubscription and hide the indicator in onCompleted. showPayment instead subscribes directly
 * with explicit schedulers and has no loading handling. getMember also writes the fetched user
 * into MyApplication before telling the view.
 */
package com.jalberia.ailv.mvp.impl;

import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.base.RxPresenter;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.models.wallet.PayModel;
import com.jalberia.ailv.models.wallet.WalletHistoryModel;
import com.jalberia.ailv.mvp.WalletContract;
import com.jalberia.ailv.rxjava.ApiCallback;
import com.jalberia.ailv.rxjava.SubscriberCallBack;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class WalletPresenter extends RxPresenter<WalletContract.View> implements WalletContract.Presenter {
    public WalletPresenter(WalletContract.View view) {
        attachView(view);
    }

    @Override
    public void showPayment(String token) {
        // Network work runs on RxJava's io scheduler and results are observed on the Android main
        // thread, so the view callback runs on the UI thread. The raw SubscriberCallBack lets the
        // callback receive the unparsed ResponseBody.
        api.showPayment(token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack(new ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody model) throws IOException {
                        // ResponseBody.string reads the whole body into memory and can be consumed
                        // only once, so this single read is the only copy of the HTML.
                        String html = model.string();
                        mView.showPaymentSuccess(html);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        mView.onFailure(code, msg);
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    @Override
    public void getPayByCharge(String token, int money) {
        mView.showLoading();
        // money is passed through unchanged as an int, in whatever unit the charge endpoint uses,
        // and the resulting PayModel goes to the view.
        addSubscription(api.getPayByCharge(token, money), new SubscriberCallBack<>(new ApiCallback<PayModel>() {
            @Override
            public void onSuccess(PayModel model) {
                mView.getPayByChargeSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                mView.onFailure(code, msg);
            }

            @Override
            public void onCompleted() {
                mView.hideLoading();
            }
        }));
    }

    @Override
    public void getPayByChargeByWeChat(String token, int money) {
        mView.showLoading();
        // Same flow as getPayByCharge with a separate endpoint and a separate view callback, so
        // the view can tell which channel's PayModel it received.
        addSubscription(api.getPayByChargeByWeChat(token, money), new SubscriberCallBack<>(new ApiCallback<PayModel>() {
            @Override
            public void onSuccess(PayModel model) {
                mView.getPayByChargeWeChatSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                mView.onFailure(code, msg);
            }

            @Override
            public void onCompleted() {
                mView.hideLoading();
            }
        }));
    }

    @Override
    public void getMember(String token) {
        mView.showLoading();
        addSubscription(api.getMember(token), new SubscriberCallBack<>(new ApiCallback<UserModel>() {
            @Override
            public void onSuccess(UserModel model) {
                // Storing before notifying means a view that reads the user from MyApplication
                // inside getMemberSuccess already sees the new model; MainPresenter's getMember
                // stores it without any view callback.
                MyApplication.getInstance().setUserModel(model);
                mView.getMemberSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                mView.onFailure(code, msg);
            }

            @Override
            public void onCompleted() {
                mView.hideLoading();
            }
        }));
    }

    @Override
    public void getZmxyAuthUrl(String realname, String idcard, String token) {
        mView.showLoading();
        // Sends realname, idcard and token; the URL comes back as a plain String and is handed to
        // the view unchanged.
        addSubscription(api.getZmxyAuthUrl(realname, idcard, token), new SubscriberCallBack<String>(new ApiCallback<String>() {
            @Override
            public void onSuccess(String model) throws IOException {
                mView.getAuthUrlSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                mView.onFailure(code, msg);
            }

            @Override
            public void onCompleted() {
                mView.hideLoading();
            }
        }));
    }

    @Override
    public void getHistorySerial(String token, int page) {
        mView.showLoading();
        // History is paged 20 records at a time, like OrderPresenter's order history; only the
        // page index comes from the caller.
        addSubscription(api.getHistorySerial(token, page, 20), new SubscriberCallBack<>(new ApiCallback<WalletHistoryModel>() {
            @Override
            public void onSuccess(WalletHistoryModel model) throws IOException {
                mView.getHistorySerialSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                mView.onFailure(code, msg);
            }

            @Override
            public void onCompleted() {
                mView.hideLoading();
            }
        }));
    }
}
