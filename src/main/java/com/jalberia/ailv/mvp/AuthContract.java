/*
 * Defines presenter calls for member lookup, identity authorisation, phone binding and bond
 * payment, plus the View callbacks that receive their results. Only getMember has a failure
 * callback.
 */
package com.jalberia.ailv.mvp;

import com.jalberia.ailv.base.BasePresenter;
import com.jalberia.ailv.base.BaseView;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.models.wallet.PayModel;

/**
 * Mvp认证功能接口
 */

public interface AuthContract {

    interface Presenter extends BasePresenter<View> {

        void getMember(String token);

        void getZmxyAuthUrl(String name,String idCard,String token);

        /**
         * Argument order differs from getZmxyAuthUrl: the token comes first here and last there.
         */
        void addAuth(String token,String idCard,String realName);

        void doBindPhone(String phone,String code,String openid);

        void sendMsg(String phone);

        /**
         * This call and its WeChat twin take the same arguments, and each is answered by its own
         * PayModel callback.
         */
        void getPayByBond(String payType,int price);


        void getPayByBondByWeChat(String payType,int price);

        void withdrawBond(String reason);
    }

    interface View extends BaseView {
        void getMemberSuccess(UserModel userModel);

        void getMemberFail(String errMsg);

        void addAuthSuccess(UserModel userModel);

        void getAuthUrlSuccess(String url);

        void doBindPhoneSuccess(UserModel userModel);

        void sendMsgSuccess(String phone);

        void getPayByBondSuccess(PayModel payModel);


        void getPayByBondByWeChatSuccess(PayModel payModel);

        void withdrawBondSuccess();
    }
}
