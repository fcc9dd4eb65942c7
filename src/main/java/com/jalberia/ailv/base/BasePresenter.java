/*
 * Presenter contract: attachView hands over the view it reports to, and detachView releases that
 * view.
 */
package com.jalberia.ailv.base;

public interface BasePresenter<V extends BaseView> {

    void attachView(V mvpView);
    void detachView();
}
