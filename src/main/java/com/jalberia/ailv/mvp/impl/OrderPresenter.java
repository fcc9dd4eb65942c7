/*
 * Loads paged rental history, a single order and a car's details for the order screens, passing
 * each result to the view and each failure's code and message to onFailure. The two order requests
 * show a loading indicator before subscribing and hide it in onCompleted, while getCarByID hides
 * one without showing it.
 */
package com.jalberia.ailv.mvp.impl;

import com.jalberia.ailv.base.RxPresenter;
import com.jalberia.ailv.models.NearCarModel;
import com.jalberia.ailv.models.OrderHistoryModel;
import com.jalberia.ailv.models.OrderModel;
import com.jalberia.ailv.mvp.OrderContract;
import com.jalberia.ailv.rxjava.ApiCallback;
import com.jalberia.ailv.rxjava.SubscriberCallBack;

import java.io.IOException;

public class OrderPresenter extends RxPresenter<OrderContract.View> implements OrderContract.Presenter {
    public OrderPresenter(OrderContract.View view) {
        attachView(view);
    }
    /**
     * 租车历史信息
     * @param token
     * @param page
     */
    @Override
    public void getHistoryOrder(String token, int page) {
        mView.showLoading();
        // Page size is fixed at 20; only the page index comes from the caller, so each call asks
        // for one block of 20 records.
        addSubscription(api.getHistoryOrder(token, page, 20), new SubscriberCallBack<>(new ApiCallback<OrderHistoryModel>() {
            @Override
            public void onSuccess(OrderHistoryModel model) throws IOException {
                mView.getHistoryOrderSuccess(model);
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
     * 租车订单详情
     * @param token
     * @param order_id
     */
    @Override
    public void getOrderByID(String token, int order_id) {
        mView.showLoading();
        // Same show-then-hide pattern as getHistoryOrder, keyed by order id together with the
        // user's token.
        addSubscription(api.getOrderByID(token, order_id), new SubscriberCallBack<>(new ApiCallback<OrderModel>() {
            @Override
            public void onSuccess(OrderModel model) throws IOException {
                mView.getOrderByIDSuccess(model);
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
    public void getCarByID(int id) {
        // Unlike MainPresenter's version, failure does not hide the indicator directly; hiding is
        // left to onCompleted.
        addSubscription(api.getCarByID(id), new SubscriberCallBack<NearCarModel>(new ApiCallback<NearCarModel>() {
            @Override
            public void onSuccess(NearCarModel model) {
                mView.getCarDetailSuccess(model);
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
