/*
 * Activity base that owns one presenter. createPresenter runs before the base onCreate, so it must
 * not touch views. onDestroy detaches the presenter after EventBus has been unregistered.
 */
package com.jalberia.ailv.base;

import android.os.Bundle;
import android.support.annotation.Nullable;

/**
 * MVP Activity基类：presenter 在 initView 之前创建，onDestroy 时解除
 */
public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity {

    protected P mvpPresenter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        mvpPresenter = createPresenter();
        super.onCreate(savedInstanceState);
    }

    protected abstract P createPresenter();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mvpPresenter.detachView();
    }
}
