/*
 * Base for screens. onCreate fixes the setup order: the layout from setLayout, then view binding,
 * EventBus registration, initView and initData. onDestroy unregisters again. Subclasses supply the
 * three hooks, and a single loading dialog is created on first use and then reused.
 */
package com.jalberia.ailv.base;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

import com.jalberia.ailv.R;
import com.jalberia.ailv.ui.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Activity基类：设置布局、绑定视图、注册 EventBus，然后 initView、initData
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected Context context;
    protected CustomDialog customDialog = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        setContentView(setLayout());
        // Binding needs the layout that was just set, or the required views cannot be found.
        ButterKnife.bind(this);
        // Paired with unregister in onDestroy; registering the same object twice makes EventBus
        // throw.
        EventBus.getDefault().register(this);
        initView();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置布局
     */
    protected abstract int setLayout();

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 显示加载进度条
     */
    protected void showProgressDialog() {
        if (customDialog == null) {
            customDialog = new CustomDialog(this, R.style.CustomDialog);
        }
        customDialog.show();
    }

    /**
     * 隐藏进度条
     */
    protected void hideProgressDialog() {
        // Does nothing if the dialog was never shown.
        if (customDialog != null) {
            customDialog.dismiss();
        }
    }

    /**
     * 与 BaseFragment 相同的空订阅，使没有 @Subscribe 方法的 Activity 也能注册 EventBus
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBus(String message) {

    }
}
