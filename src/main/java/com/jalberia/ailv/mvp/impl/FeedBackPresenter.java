/*
 * Submits user feedback, with an optional image uploaded through the Qiniu SDK. The presenter
 * holds no fields of its own. The view therefore has to pass the token from getQiniuTokenSuccess
 * into uploadImage, and pass the key from uploadImageSuccess on to feedback as image. Only the api
 * calls go through addSubscription; the upload uses Qiniu's own callback.
 */
package com.jalberia.ailv.mvp.impl;

import com.jalberia.ailv.base.RxPresenter;
import com.jalberia.ailv.mvp.FeedBackContract;
import com.jalberia.ailv.rxjava.ApiCallback;
import com.jalberia.ailv.rxjava.SubscriberCallBack;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackPresenter extends RxPresenter<FeedBackContract.View> implements FeedBackContract.Presenter {
    public FeedBackPresenter(FeedBackContract.View view) {
        attachView(view);
    }

    @Override
    public void feedback(String token, String title, String carno, String allot, String remark, String image) {
        mView.showLoading();
        // The success payload is ignored. Loading is hidden on completion, which also ends the
        // loading that uploadImage left shown on success.
        addSubscription(api.feedback(token, title, carno, allot, remark, image), new SubscriberCallBack<>(new ApiCallback<Object>() {
            @Override
            public void onSuccess(Object model) throws IOException {
                mView.feedbackSuccess();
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
    public void getQiniuToken() {
        // The callback is a raw ApiCallback, so the token arrives as an Object and is passed on
        // via toString(). onFailure and onCompleted are empty, so if the request fails the view
        // gets no callback at all.
        addSubscription(api.getQiniuTOken(), new SubscriberCallBack<>(new ApiCallback() {
            @Override
            public void onSuccess(Object model) {
                mView.getQiniuTokenSuccess(model.toString());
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
    public void uploadImage(String filePath, String token) {
        mView.showLoading();
        // A new UploadManager is built for each upload. The key argument is null, so the name the
        // file is stored under is read back from res rather than chosen here. The final null is
        // the upload options.
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(filePath, null, token
                , new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject res) {
                        //res包含hash、key等信息，具体字段取决于上传策略的设置
                        if (info.isOK()) {
                            {
                                try {
                                    mView.uploadImageSuccess(res.getString("key"));
                                } catch (JSONException e) {
                                    // If res lacks a key, the exception is only printed, and the
                                    // view gets neither success nor failure, so loading stays
                                    // shown.
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            mView.hideLoading();
                            // The failure is reported through the shared onFailure with code 0 and
                            // a fixed message, and the details in info are not passed on.
                            mView.onFailure(0, "图片上传失败");
                        }
                    }
                }, null);
    }

}
