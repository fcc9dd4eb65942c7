/*
 * Declares what the main screen's presenter can request: nearby cars and return points, car
 * lookup, appointments, unfinished orders, a key by code, adverts, renting and returning a car.
 * The View receives the results through its own callbacks.
 */
package com.jalberia.ailv.mvp;

import com.jalberia.ailv.base.BasePresenter;
import com.jalberia.ailv.base.BaseView;
import com.jalberia.ailv.models.AdvertModel;
import com.jalberia.ailv.models.AppointModel;
import com.jalberia.ailv.models.MacAddressModel;
import com.jalberia.ailv.models.NearCarModel;
import com.jalberia.ailv.models.OrderModel;
import com.jalberia.ailv.models.RentalCarModel;
import com.jalberia.ailv.models.ReturnPoint;

import java.util.List;

public interface MainContract {

    interface Presenter extends BasePresenter<View> {
        /**
         * Latitude comes before longitude in both location queries.
         */
        void getNearCars(double latitude, double longitude);

        void getNearRuturnPoint(double latitude, double longitude);

        /**
         * Lookups by SN and by id share the single getCarDetailSuccess callback for their
         * NearCarModel.
         */
        void getCarBySN(String sn);

        void getCarByID(int carId);

        void doAppoint(String token, int carID);

        void cancelAppoint(String token, int appointID);

        void getAppointCar(String token);

        void getNotOverOrder(String token);

        void getKeyByCode(String code,String token);

        void getMember(String token);

        void getAdvertList();

        void rentalCar(String token,int carId);

        void returnCar(String token,int orderId);
    }

    interface View extends BaseView {
        void getNearCarsSuccess(List<NearCarModel> nearCarModels);

        void getNearRuturnPointSuccess(List<ReturnPoint> returnPoints);

        void getCarDetailSuccess(NearCarModel nearCarModel);

        void doAppointSuccess(AppointModel appointModel);

        /**
         * The only failure callback in this View, carrying an error message for an appointment
         * attempt.
         */
        void doAppointFail(String errMsg);

        void cancelAppointSuccess();

        void getAppointCarSuccess(AppointModel appointModel);

        void getNotOverOrderSuccess(OrderModel orderModel);

        void getKeyByCodeSuccess(MacAddressModel macAddressModel);

        void getAdvertSuccess(List<AdvertModel> advertModelList);

        void rentalCarSuccess(RentalCarModel rentalCarModel);

        /**
         * Returning a car yields an OrderModel, the same type that getNotOverOrderSuccess
         * delivers.
         */
        void returnCarSuccess(OrderModel orderModel);

    }
}
