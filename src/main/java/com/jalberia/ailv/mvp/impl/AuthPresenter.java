/*
 * Runs the account requests: phone binding, reading and verifying the member, SMS codes, and
 * paying or withdrawing a bond. Most methods share one pattern: show loading, pass the api
 * observable and a SubscriberCallBack around an ApiCallback to addSubscription, forward success or
 * failure to the view, and hide loading in onCompleted. sendMsg differs because it shows no
 * loading and does nothing on completion. Two of the calls also replace the app-wide UserModel on
 * the MyApplication singleton before the view hears of success.
 */
package com.jalberia.ailv.mvp.impl;

import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.base.RxPresenter;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.models.wallet.PayModel;
import com.jalberia.ailv.mvp.AuthContract;
import com.jalberia.ailv.rxjava.ApiCallback;
import com.jalberia.ailv.rxjava.SubscriberCallBack;

import java.io.IOException;

public class AuthPresenter extends RxPresenter<AuthContract.View> implements AuthContract.Presenter {

    public AuthPresenter(AuthContract.View view) {
        attachView(view);
    }

    /**
     * Here code is the SMS code sent in the request; inside the callback, onFailure's own int code
     * parameter shadows it.
     */
    @Override
    public void doBindPhone(String phone, String code, String token) {
        mView.showLoading();
        addSubscription(api.doBindPhone(phone, code, token), new SubscriberCallBack<>(new ApiCallback<UserModel>() {
            @Override
            public void onSuccess(UserModel model) {
                mView.doBindPhoneSuccess(model);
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

    /**
     * Failures go to getMemberFail with only the message rather than to the shared onFailure, so
     * the numeric code is dropped.
     */
    @Override
    public void getMember(String token) {
        mView.showLoading();
        addSubscription(api.getMember(token), new SubscriberCallBack<>(new ApiCallback<UserModel>() {
            @Override
            public void onSuccess(UserModel model) {
                // The member is stored on the application before the view is notified, so anything
                // the view reads from MyApplication inside getMemberSuccess already sees the new
                // model.
                MyApplication.getInstance().setUserModel(model);
                mView.getMemberSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                mView.getMemberFail(msg);
            }

            @Override
            public void onCompleted() {
                mView.hideLoading();
            }
        }));
    }

    /**
     * No loading indicator is shown and onCompleted does nothing. Whatever the success payload is,
     * it reaches the view only as its toString() text.
     */
    @Override
    public void sendMsg(String phone) {
        addSubscription(api.sendMsg(phone), new SubscriberCallBack<Object>(new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object model) {
                mView.sendMsgSuccess(model.toString());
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

    /**
     * The amount is an int passed to the api as given. This method and the WeChat variant below
     * differ only in the api call and the view callback they use.
     */
    @Override
    public void getPayByBond(String token, int money) {
        mView.showLoading();
        addSubscription(api.getPayByBond(token, money), new SubscriberCallBack<>(new ApiCallback<PayModel>() {
            @Override
            public void onSuccess(PayModel model) {
                mView.getPayByBondSuccess(model);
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
    public void getPayByBondByWeChat(String token, int money) {
        // The same flow as getPayByBond, but with the WeChat payment endpoint and
        // getPayByBondByWeChatSuccess.
        mView.showLoading();
        addSubscription(api.getPayByBondByWeChat(token, money), new SubscriberCallBack<>(new ApiCallback<PayModel>() {
            @Override
            public void onSuccess(PayModel model) {
                mView.getPayByBondByWeChatSuccess(model);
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

    /**
     * The real name and id card are sent with the token, and the returned UserModel replaces the
     * application's copy, just as getMember does.
     */
    @Override
    public void addAuth(String realname, String idcard, String token) {
        mView.showLoading();
        addSubscription(api.addAuth(realname, idcard, token), new SubscriberCallBack<>(new ApiCallback<UserModel>() {
            @Override
            public void onSuccess(UserModel model) {
                MyApplication.getInstance().setUserModel(model);
                mView.addAuthSuccess(model);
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

    /**
     * Takes the same inputs as addAuth, but the result is a URL String handed to
     * getAuthUrlSuccess, and the stored user model is left unchanged.
     */
    @Override
    public void getZmxyAuthUrl(String realname, String idcard, String token) {
        mView.showLoading();
        addSubscription(api.getZmxyAuthUrl(realname, idcard, token), new SubscriberCallBack<>(new ApiCallback<String>() {
            @Override
            public void onSuccess(String authUrl) throws IOException {
                mView.getAuthUrlSuccess(authUrl);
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

    /**
     * The response body is ignored; the view is only told that the withdrawal succeeded.
     */
    @Override
    public void withdrawBond(String token) {
        mView.showLoading();
        addSubscription(api.withdrawBond(token), new SubscriberCallBack<>(new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object model) throws IOException {
                mView.withdrawBondSuccess();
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
