/*
 * Describes the login flow between presenter and View: password or SMS login, WeChat and QQ login
 * with phone binding, and fetching the member. Login, SMS sending and getMember each have success
 * and failure callbacks.
 */
package com.jalberia.ailv.mvp;

import com.jalberia.ailv.base.BasePresenter;
import com.jalberia.ailv.base.BaseView;
import com.jalberia.ailv.models.login.LoginModel;
import com.jalberia.ailv.models.login.UserModel;

/**
 * 功能：登录界面Contract
 */

public interface LoginContract {

    interface Presenter extends BasePresenter<View> {

        void loginAction(String cellphone, String login_password);

        void sendMsg(String cellphone);

        void doLoginByWeiXin(String openId);

        void doLoginByQQ(String openId);

        void bindPhoneByWeChat(String openId,String phone,String code,String invideCode);

        /**
         * Unlike the WeChat variant it also takes a token, placed before the invite code.
         */
        void bindPhoneByQQ(String openId,String phone,String code,String token,String invideCode);

        void getMember(String token);

    }

    interface View extends BaseView {
        void loginSuccess(String token);

        void loginFail(String errMsg);

        void sendMsgSuccess();

        void sendMsgFail(String errMsg);

        /**
         * Only the WeChat case passes a LoginModel along; needBindPhoneByQQ carries nothing.
         */
        void needBindPhoneByWechat(LoginModel loginModel);

        void needBindPhoneByQQ();

        void getMemberSuccess(UserModel userModel);

        void getMemberFail(String errMsg);
    }
}
