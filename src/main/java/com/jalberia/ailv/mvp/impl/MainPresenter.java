/*
 * Drives the main screen's rental flow by turning view requests into API calls and routing each
 * result back to the view. Each method builds an observable from the inherited api, wraps an
 * anonymous ApiCallback in a SubscriberCallBack, and hands both to addSubscription. Success calls
 * a view method named for the request. Failure handling varies by method: some show an error, some
 * hide a loading indicator, and some do nothing. getMember is the only place here that writes
 * shared state, the user held by MyApplication.
 */
package com.jalberia.ailv.mvp.impl;

import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.base.RxPresenter;
import com.jalberia.ailv.models.AdvertModel;
import com.jalberia.ailv.models.AppointModel;
import com.jalberia.ailv.models.MacAddressModel;
import com.jalberia.ailv.models.NearCarModel;
import com.jalberia.ailv.models.OrderModel;
import com.jalberia.ailv.models.RentalCarModel;
import com.jalberia.ailv.models.ReturnPoint;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.mvp.MainContract;
import com.jalberia.ailv.rxjava.ApiCallback;
import com.jalberia.ailv.rxjava.SubscriberCallBack;

import java.io.IOException;
import java.util.List;

public class MainPresenter extends RxPresenter<MainContract.View> implements MainContract.Presenter{
    /**
     * Attaches the view at construction; every callback below calls into mView, so requests assume
     * this attachment has already happened.
     */
    public MainPresenter(MainContract.View view) {
        attachView(view);
    }
    /**
     * 获取附近的车辆
     */
    @Override
    public void getNearCars(double lng, double lat) {
        // Takes longitude then latitude. The list goes straight to the view, and a failed request
        // produces no view call, so the view keeps whatever it last had.
        addSubscription(api.getNearCars(lng, lat), new SubscriberCallBack<List<NearCarModel>>(new ApiCallback<List<NearCarModel>>() {
            @Override
            public void onSuccess(List<NearCarModel> model) {
                mView.getNearCarsSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * 获取车辆详情
     * @param id
     */
    @Override
    public void getCarByID(int id) {
        // Shares getCarDetailSuccess with getCarBySN, so the view cannot tell which lookup
        // produced the model. Nothing here shows a loading indicator, yet failure hides one;
        // success leaves hiding it to the view.
        addSubscription(api.getCarByID(id), new SubscriberCallBack<NearCarModel>(new ApiCallback<NearCarModel>() {
            @Override
            public void onSuccess(NearCarModel model) {
                mView.getCarDetailSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                mView.hideLoading();
                mView.onFailure(code, msg);
            }

            @Override
            public void onCompleted() {
            }
        }));
    }

    @Override
    public void getCarBySN(String sn) {
        // Same flow as getCarByID, keyed by the car's serial string instead of its numeric id.
        // Here the error is reported before the indicator is hidden, the reverse of getCarByID.
        addSubscription(api.getCarBySN(sn), new SubscriberCallBack<NearCarModel>(new ApiCallback<NearCarModel>() {
            @Override
            public void onSuccess(NearCarModel model) {
                mView.getCarDetailSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                mView.onFailure(code, msg);
                mView.hideLoading();
            }

            @Override
            public void onCompleted() {
            }
        }));
    }

    /**
     * 预约车辆
     * @param token
     * @param car_id
     */
    @Override
    public void doAppoint(String token, int car_id) {
        // A failed reservation goes to doAppointFail with only the message. The numeric code is
        // dropped, unlike the onFailure path used by the other requests.
        addSubscription(api.doAppoint(token, car_id), new SubscriberCallBack<AppointModel>(new ApiCallback<AppointModel>() {
            @Override
            public void onSuccess(AppointModel model) {
                mView.doAppointSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                mView.doAppointFail(msg);
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    @Override
    public void getAppointCar(String token) {
        // Fetches the reservation tied to this token; failures are swallowed, so no error reaches
        // the view.
        addSubscription(api.getAppointCar(token), new SubscriberCallBack<AppointModel>(new ApiCallback<AppointModel>() {
            @Override
            public void onSuccess(AppointModel model) {
                mView.getAppointCarSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * 取消预约
     * @param token
     * @param appoint_id
     */
    @Override
    public void cancelAppoint(String token, int appoint_id) {
        // The response is typed as Object and ignored; only the fact of success is passed on,
        // through cancelAppointSuccess with no arguments.
        addSubscription(api.cancelAppoint(token, appoint_id), new SubscriberCallBack<>(new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object model) {
                mView.cancelAppointSuccess();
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
     * 租车
     * @param token
     * @param Car_id
     */
    @Override
    public void rentalCar(String token, int Car_id) {
        // As in getCarBySN, failure reports the error and then hides the loading indicator, while
        // success leaves the indicator for the view to clear.
        addSubscription(api.rentalCar(token, Car_id), new SubscriberCallBack<RentalCarModel>(new ApiCallback<RentalCarModel>() {
            @Override
            public void onSuccess(RentalCarModel model) {
                mView.rentalCarSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
                mView.onFailure(code, msg);
                mView.hideLoading();
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    /**
     * 还车
     * @param token
     * @param order_id
     */
    @Override
    public void returnCar(String token, int order_id) {
        // Success hands back the OrderModel. Failure reports the error but, unlike rentalCar, does
        // not hide any loading indicator.
        addSubscription(api.returnCar(token, order_id), new SubscriberCallBack<OrderModel>(new ApiCallback<OrderModel>() {
            @Override
            public void onSuccess(OrderModel model) {
                mView.returnCarSuccess(model);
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
    public void getNotOverOrder(String token) {
        // Asks for an order still open for this token. Failures are ignored, so the view only
        // hears back when the request succeeds.
        addSubscription(api.getNotOverOrder(token), new SubscriberCallBack<>(new ApiCallback<OrderModel>() {
            @Override
            public void onSuccess(OrderModel model) {
                mView.getNotOverOrderSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {
            }

            @Override
            public void onCompleted() {

            }
        }));
    }

    @Override
    public void getMember(String token) {
        // The indicator is shown before subscribing and hidden only in onCompleted. Whether it
        // clears after a failure therefore depends on SubscriberCallBack calling onCompleted in
        // that case.
        mView.showLoading();
        addSubscription(api.getMember(token), new SubscriberCallBack<>(new ApiCallback<UserModel>() {
            @Override
            public void onSuccess(UserModel model) {
                // Success replaces the application-wide user in MyApplication and makes no view
                // call; anything needing the new user must read it back from there.
                MyApplication.getInstance().setUserModel(model);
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
    public void getAdvertList() {
        // Needs no token. The ApiCallback contract lets onSuccess throw IOException, which this
        // override declares although it performs no I/O itself.
        addSubscription(api.getAdvertList(), new SubscriberCallBack<>(new ApiCallback<List<AdvertModel>>() {
            @Override
            public void onSuccess(List<AdvertModel> model) throws IOException {
                mView.getAdvertSuccess(model);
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
    public void getKeyByCode(String sn, String token) {
        // Uses the same getKeyByCodeAndToken endpoint as ScanPresenter, taking the serial then the
        // token, but with no loading indicator of its own.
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

            }
        }));
    }

    @Override
    public void getNearRuturnPoint(double lng, double lat) {
        // Nearby return points go straight to the view; as with getNearCars, a failure produces no
        // view call.
        addSubscription(api.getNearReturnPoint(lat, lng), new SubscriberCallBack<>(new ApiCallback<List<ReturnPoint>>() {
            @Override
            public void onSuccess(List<ReturnPoint> model) throws IOException {
                mView.getNearRuturnPointSuccess(model);
            }

            @Override
            public void onFailure(int code, String msg) {

            }

            @Override
            public void onCompleted() {

            }
        }));
    }
}
