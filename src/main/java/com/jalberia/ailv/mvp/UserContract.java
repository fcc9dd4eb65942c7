/*
 * Covers profile edits, avatar upload and WeChat or QQ binding; most results hand back a
 * UserModel, while avatar upload returns a name string.
 */
package com.jalberia.ailv.mvp;

import com.jalberia.ailv.base.BasePresenter;
import com.jalberia.ailv.base.BaseView;
import com.jalberia.ailv.models.login.UserModel;

/**
 * mvp用户信息
 */

public interface UserContract {

    interface Presenter extends BasePresenter<View> {

        void updateMember(String sex,String address,String token);

        /**
         * Takes a token as its second argument, the kind getQiniuTokenSuccess hands to the View.
         */
        void uploadAvatar(String filepath,String tonken);

        void getQiniuToken();

        void bindWeChat(String openId,String token);

        /**
         * QQ binding also needs a phone and code, which WeChat binding does not.
         */
        void bindQQ(String openId,String phone,String code,String token);
    }

    interface View extends BaseView {

        void updateMemberSuccess(UserModel userModel);

        void uploadAvatarSuccess(String name);

        void getQiniuTokenSuccess(String token);

        void bindWeChatSuccess(UserModel userModel);

        void bindQQSuccess(UserModel userModel);
    }
}
