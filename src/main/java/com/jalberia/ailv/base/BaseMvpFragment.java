/*
 * Fragment base that owns one presenter. The presenter is created in onCreate, before the
 * fragment's views exist, and detached in onDestroy before the base class tears down.
 */
package com.jalberia.ailv.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * MVP Fragment基类：presenter 在 onCreate 时创建，onDestroy 时解除
 */
public abstract class BaseMvpFragment<P extends BasePresenter> extends BaseFragment {

    protected P mvpPresenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mvpPresenter = createPresenter();
    }

    protected abstract P createPresenter();

    @Override
    public void onDestroy() {
        mvpPresenter.detachView();
        super.onDestroy();
    }
}
