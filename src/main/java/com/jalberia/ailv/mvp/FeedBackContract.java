/*
 * Links the feedback screen to its presenter: sending text with up to three image strings, a phone
 * and a token, and uploading images.
 */
package com.jalberia.ailv.mvp;

import com.jalberia.ailv.base.BasePresenter;
import com.jalberia.ailv.base.BaseView;

/**
 *意见反馈接口
 */

public interface FeedBackContract {

    interface Presenter extends BasePresenter<FeedBackContract.View> {
        void feedback(String content,String img1,String img2,String img3,String phone,String token);

        void getQiniuToken();

        /**
         * Takes a token as its second argument, the kind getQiniuTokenSuccess hands to the View.
         */
        void uploadImage(String filepath,String tonken);
    }

    interface View extends BaseView {
        void feedbackSuccess();

        void getQiniuTokenSuccess(String token);

        void uploadImageSuccess(String name);
    }
}
