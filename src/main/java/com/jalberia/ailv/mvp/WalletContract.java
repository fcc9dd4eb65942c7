/*
 * Links wallet actions to their View callbacks: recharge in two variants, one of them WeChat,
 * paged transaction history, a member refresh, an authorisation URL and a payment message.
 */
package com.jalberia.ailv.mvp;

import com.jalberia.ailv.base.BasePresenter;
import com.jalberia.ailv.base.BaseView;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.models.wallet.PayModel;
import com.jalberia.ailv.models.wallet.WalletHistoryModel;

/**
 * mvp钱包接口
 */

public interface WalletContract {

    interface Presenter extends BasePresenter<View> {

        /**
         * Both recharge calls take the token first and an integer amount, and each is answered by
         * its own PayModel callback.
         */
        void getPayByCharge(String token,int amount);

        void getPayByChargeByWeChat(String token,int amount);

        void getHistorySerial(String token,int page);

        void getMember(String token);

        /**
         * Same signature as in AuthContract, with the token last.
         */
        void getZmxyAuthUrl(String name,String idCard,String token);

        void showPayment(String token);
    }

    interface View extends BaseView {
        void getPayByChargeSuccess(PayModel payModel);

        void getPayByChargeWeChatSuccess(PayModel payModel);

        void getHistorySerialSuccess(WalletHistoryModel walletHistoryModel);

        void getMemberSuccess(UserModel userModel);

        void getAuthUrlSuccess(String url);

        void showPaymentSuccess(String message);
    }
}
