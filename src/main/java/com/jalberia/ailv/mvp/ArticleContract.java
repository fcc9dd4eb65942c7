/*
 * Pairs the article screen's presenter requests with the View callbacks for their results:
 * showAllArticle is answered by one content string, getAllArtivcle by a list of ArticleModel.
 */
package com.jalberia.ailv.mvp;

import com.jalberia.ailv.base.BasePresenter;
import com.jalberia.ailv.base.BaseView;
import com.jalberia.ailv.models.article.ArticleModel;

import java.util.List;

/**
 * 文章详情
 */

public interface ArticleContract {

    interface Presenter extends BasePresenter<View> {

        void showAllArticle();

        void getAllArtivcle();

    }

    interface View extends BaseView {

        void showAllArticleSuccess(String content);

        void getAllArtivcleSuccess(List<ArticleModel> articleModels);

    }
}
