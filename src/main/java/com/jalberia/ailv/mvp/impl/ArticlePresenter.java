/*
 * Loads article content for the attached view in two ways: one request returns a page as raw HTML
 * text, the other returns a list of ArticleModel. The constructor attaches the view, so the
 * presenter must be built with its view before either load starts. Results and failures go
 * straight back to that view.
 */
package com.jalberia.ailv.mvp.impl;

import com.jalberia.ailv.base.RxPresenter;
import com.jalberia.ailv.models.BaseResponse;
import com.jalberia.ailv.models.article.ArticleModel;
import com.jalberia.ailv.mvp.ArticleContract;
import com.jalberia.ailv.rxjava.ApiCallback;
import com.jalberia.ailv.rxjava.SubscriberCallBack;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ArticlePresenter extends RxPresenter<ArticleContract.View> implements ArticleContract.Presenter {
    public ArticlePresenter(ArticleContract.View view) {
        attachView(view);
    }

    @Override
    public void showAllArticle() {
        // This request is subscribed to directly, not through addSubscription: it runs on the io
        // scheduler and delivers its callbacks on the Android main thread.
        Observable<ResponseBody> observable = api.showAllArticle();
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack<>(new ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody model) throws IOException {
                        // OkHttp's string() reads the whole body and consumes it, so the body can
                        // be turned into text only once.
                        String html = model.string();
                        if (null != mView) {
                            mView.showAllArticleSuccess(html);
                        }
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        mView.onFailure(code, msg);
                    }

                    // Nothing is hidden on completion here, unlike getAllArtivcle, which hides
                    // loading when the list request completes.
                    @Override
                    public void onCompleted() {
                    }
                }));

    }

    @Override
    public void getAllArtivcle() {
        Observable<BaseResponse<List<ArticleModel>>> observable = api.getAllArticle();
        // Goes through addSubscription like the other presenters; the callback is typed on the
        // plain list even though the api returns it wrapped in BaseResponse.
        addSubscription(observable, new SubscriberCallBack<>(new ApiCallback<List<ArticleModel>>() {
            @Override
            public void onSuccess(List<ArticleModel> model) throws IOException {
                mView.getAllArtivcleSuccess(model);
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
