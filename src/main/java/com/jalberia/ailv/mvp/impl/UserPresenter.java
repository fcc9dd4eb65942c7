/*
 * Updates the profile, uploads an avatar to Qiniu cloud storage, and binds QQ and WeChat accounts,
 * reporting each outcome to the view. uploadAvatar needs an upload token, such as the one
 * getQiniuToken hands to the view. It reports the stored object's key read from the upload
 * response. The API-backed methods go through addSubscription and usually hide the loading
 * indicator in onCompleted. The upload instead uses Qiniu's own completion handler.
 */
package com.jalberia.ailv.mvp.impl;

import com.jalberia.ailv.base.RxPresenter;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.mvp.UserContract;
import com.jalberia.ailv.rxjava.ApiCallback;
import com.jalberia.ailv.rxjava.SubscriberCallBack;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPresenter extends RxPresenter<UserContract.View> implements UserContract.Presenter {
    public UserPresenter(UserContract.View view) {
        attachView(view);
    }

    @Override
    public void updateMember(String token, String image, String nickname) {
        // Shows no loading indicator itself but hides one in onCompleted; the image and nickname
        // are sent together in a single call.
        addSubscription(api.updateMember(token, image, nickname), new SubscriberCallBack<>(new ApiCallback<UserModel>() {
            @Override
            public void onSuccess(UserModel model) {
                mView.updateMemberSuccess(model);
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
        // The token arrives as an untyped Object and is converted with toString before reaching
        // the view. Failures are ignored, so the view gets no signal if no token comes back.
        addSubscription(api.getQiniuTOken(), new SubscriberCallBack<>(new ApiCallback<Object>() {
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
    public void uploadAvatar(String filePath, String token) {
        mView.showLoading();
        // A fresh UploadManager is made per call. The null key lets the upload service pick the
        // stored name, which is why success reads the name back from the response's key field.
        UploadManager uploadManager = new UploadManager();
        uploadManager.put(filePath, null, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                // On success the loading indicator stays up for the view to clear. A JSONException
                // from reading key is only printed, and no view method is called in that case.
                if (info.isOK()) {
                    try {
                        mView.uploadAvatarSuccess(response.getString("key"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    mView.hideLoading();
                    // Upload failures use code 0 and a fixed message; the ResponseInfo status
                    // itself is not forwarded.
                    mView.onFailure(0, "头像上传失败");
                }
            }
        }, null);
    }

    @Override
    public void bindQQ(String pf, String openid, String openkey, String token) {
        // Sends pf, openid and openkey together with the user's token; the indicator is shown
        // first and hidden in onCompleted.
        mView.showLoading();
        addSubscription(api.bindQQ(pf, openid, openkey, token), new SubscriberCallBack<>(new ApiCallback<UserModel>() {
            @Override
            public void onSuccess(UserModel model) throws IOException {
                mView.bindQQSuccess(model);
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
    public void bindWeChat(String code, String token) {
        // Takes the code and the user's token; unlike bindQQ it shows no indicator but still hides
        // one in onCompleted.
        addSubscription(api.bindWeChat(code, token), new SubscriberCallBack<>(new ApiCallback<UserModel>() {
            @Override
            public void onSuccess(UserModel model) throws IOException {
                mView.bindWeChatSuccess(model);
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
}
