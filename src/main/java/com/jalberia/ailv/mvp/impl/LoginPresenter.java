/*
 * Handles sign-in by phone and SMS code, by WeChat and by QQ, and the phone-binding step that a
 * third-party account may need before a token is issued. Every successful sign-in ends in
 * loginSuccess with the token from LoginModel, so the view has a single entry point for the
 * logged-in state. A server code of 201 marks an account that still needs a phone. The WeChat path
 * reads that code from the raw response and passes the data on, while the QQ path receives it
 * through onFailure and signals without data.
 */
package com.jalberia.ailv.mvp.impl;

import com.jalberia.ailv.base.RxPresenter;
import com.jalberia.ailv.models.BaseResponse;
import com.jalberia.ailv.models.login.LoginModel;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.mvp.LoginContract;
import com.jalberia.ailv.rxjava.ApiCallback;
import com.jalberia.ailv.rxjava.SubscriberCallBack;

import java.io.IOException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LoginPresenter extends RxPresenter<LoginContract.View> implements LoginContract.Presenter {

    public LoginPresenter(LoginContract.View view) {
        attachView(view);
    }

    /**
     * Loading is hidden on completion but not shown here.
     */
    @Override
    public void loginAction(String phone, String yzm) {

        addSubscription(api.doLogin(phone, yzm), new SubscriberCallBack<>(new ApiCallback<LoginModel>() {
            @Override
            public void onSuccess(LoginModel model) {
                mView.loginSuccess(model.getToken());
            }

            @Override
            public void onFailure(int code, String msg) {
                mView.loginFail(msg);
            }

            @Override
            public void onCompleted() {
                mView.hideLoading();
            }
        }));
    }

    /**
     * Unlike AuthPresenter.sendMsg, the payload is dropped, and failures go to sendMsgFail with
     * only the message.
     */
    @Override
    public void sendMsg(String phone) {
        addSubscription(api.sendMsg(phone), new SubscriberCallBack<Object>(new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object model) {
                mView.sendMsgSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                mView.sendMsgFail(msg);
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * Unlike AuthPresenter.getMember, the member is only handed to the view and is not stored on
     * MyApplication.
     */
    @Override
    public void getMember(String token) {
        mView.showLoading();
        addSubscription(api.getMember(token), new SubscriberCallBack<>(new ApiCallback<UserModel>() {
            @Override
            public void onSuccess(UserModel model) {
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

    @Override
    public void doLoginByWeiXin(String code) {
        // A plain Subscriber sees the whole BaseResponse, so on code 201 it can pass getData() to
        // the view. The ApiCallback path, as doLoginByQQ shows, gives onFailure only a code and a
        // message.
        Observable<BaseResponse<LoginModel>> observable = api.doLoginByWeChat(code);
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse<LoginModel>>() {
                    @Override
                    public void onCompleted() {
                        mView.hideLoading();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Loading is hidden here as well because Rx does not call onCompleted
                        // after onError. The throwable's message becomes the failure text.
                        mView.hideLoading();
                        mView.loginFail(e.getMessage());
                    }

                    @Override
                    public void onNext(BaseResponse<LoginModel> loginModelBaseResponse) {
                        // For example, 201 goes to needBindPhoneByWechat with the LoginModel, 200
                        // goes to loginSuccess with its token, and any other code, such as 500,
                        // goes to loginFail with the server's message.
                        if (201 == loginModelBaseResponse.getCode()) {
                            mView.needBindPhoneByWechat(loginModelBaseResponse.getData());
                        } else if (200 == loginModelBaseResponse.getCode()) {
                            mView.loginSuccess(loginModelBaseResponse.getData().getToken());
                        } else {
                            mView.loginFail(loginModelBaseResponse.getMsg());
                        }
                    }
                });
    }


    @Override
    public void doLoginByQQ(String openid) {
        mView.showLoading();
        addSubscription(api.doLoginByQQ(openid), new SubscriberCallBack<>(new ApiCallback<LoginModel>() {
            @Override
            public void onSuccess(LoginModel model) {
                mView.loginSuccess(model.getToken());
            }

            @Override
            public void onFailure(int code, String msg) {
                // In this path a 201 arrives as a failure, so it is turned into a bind-phone
                // request without data; every other code goes to loginFail.
                if (201 == code) {
                    mView.needBindPhoneByQQ();
                } else {
                    mView.loginFail(msg);
                }
            }

            @Override
            public void onCompleted() {
                mView.hideLoading();
            }
        }));
    }

    /**
     * pf, openid and access_token are forwarded unchanged along with the phone and SMS code.
     * Success logs in through loginSuccess like every other sign-in path.
     */
    @Override
    public void bindPhoneByQQ(String pf, String openid, String access_token, String phone, String yzm) {
        mView.showLoading();
        addSubscription(api.bindPhoneWithQQ(pf, openid, access_token, phone, yzm), new SubscriberCallBack<>(new ApiCallback<LoginModel>() {
            @Override
            public void onSuccess(LoginModel model) throws IOException {
                mView.loginSuccess(model.getToken());
            }

            @Override
            public void onFailure(int code, String msg) {
                mView.loginFail(msg);
            }

            @Override
            public void onCompleted() {
                mView.hideLoading();
            }
        }));
    }

    /**
     * The same flow as bindPhoneByQQ, using WeChat's access_token and union_id; failures reach
     * loginFail with only the message.
     */
    @Override
    public void bindPhoneByWeChat(String access_token, String union_id, String phone, String yzm) {
        mView.showLoading();
        addSubscription(api.bindPhoneWithWechat(access_token, union_id, phone, yzm), new SubscriberCallBack<>(new ApiCallback<LoginModel>() {
            @Override
            public void onSuccess(LoginModel model) throws IOException {
                mView.loginSuccess(model.getToken());
            }

            @Override
            public void onFailure(int code, String msg) {
                mView.loginFail(msg);
            }

            @Override
            public void onCompleted() {
                mView.hideLoading();
            }
        }));
    }
}
