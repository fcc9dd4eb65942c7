/*
 * Sends a scanned code plus a token and delivers a MacAddressModel to the View; the argument order
 * matches MainContract.getKeyByCode.
 */
package com.jalberia.ailv.mvp;

import com.jalberia.ailv.base.BasePresenter;
import com.jalberia.ailv.base.BaseView;
import com.jalberia.ailv.models.MacAddressModel;

/**
 * 扫一扫接口
 */

public interface ScanContract {

    interface Presenter extends BasePresenter<View> {

        void getKeyByCodeAndToken(String code,String token);
    }

    interface View extends BaseView {

        void getKeyByCodeSuccess(MacAddressModel macAddressModel);
    }
}
