/*
 * Lets the order screens request paged history, one order by id and a car's details, each with a
 * result callback on View.
 */
package com.jalberia.ailv.mvp;

import com.jalberia.ailv.base.BasePresenter;
import com.jalberia.ailv.base.BaseView;
import com.jalberia.ailv.models.NearCarModel;
import com.jalberia.ailv.models.OrderHistoryModel;
import com.jalberia.ailv.models.OrderModel;

public interface OrderContract {

    interface Presenter extends BasePresenter<View> {

        void getHistoryOrder(String token,int page);

        void getOrderByID(String token,int orderID);

        /**
         * Unlike the two order calls it takes no token; its result is the same NearCarModel the
         * main screen uses.
         */
        void getCarByID(int carID);
    }

    interface View extends BaseView {
        void getHistoryOrderSuccess(OrderHistoryModel orderHistoryModel);

        void getOrderByIDSuccess(OrderModel orderModel);

        void getCarDetailSuccess(NearCarModel nearCarModel);
    }
}
