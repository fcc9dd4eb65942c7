/*
 * Requests the key data for a serial and token, showing a loading indicator meanwhile and passing
 * either the MacAddressModel or the failure's code and message to the view.
 */
package com.jalberia.ailv.mvp.impl;

import com.jalberia.ailv.base.RxPresenter;
import com.jalberia.ailv.models.MacAddressModel;
import com.jalberia.ailv.mvp.ScanContract;
import com.jalberia.ailv.rxjava.ApiCallback;
import com.jalberia.ailv.rxjava.SubscriberCallBack;

public class ScanPresenter extends RxPresenter<ScanContract.View> implements ScanContract.Presenter {
    public ScanPresenter(ScanContract.View view) {
        attachView(view);
    }

    @Override
    public void getKeyByCodeAndToken(String sn, String token) {
        // hideLoading lives only in onCompleted, so clearing the indicator after a failure relies
        // on SubscriberCallBack invoking onCompleted then.
        mView.showLoading();
        addSubscription(api.getKeyByCodeAndToken(sn, token), new SubscriberCallBack<>(new ApiCallback<MacAddressModel>() {
            @Override
            public void onSuccess(MacAddressModel model) {
                mView.getKeyByCodeSuccess(model);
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
