/*
 * Gives the app's fragments a fixed setup order and shared dialogs. onCreateView inflates the
 * subclass's layout only once and keeps it in rootView, binds views with ButterKnife, registers on
 * the default EventBus and calls initView. onActivityCreated then calls initData and
 * setupListener, in that order. The dialog helpers all use the Activity captured in onAttach.
 */
package com.jalberia.ailv.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalberia.ailv.R;
import com.jalberia.ailv.activity.LoginActivity;
import com.jalberia.ailv.ui.CustomDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment基类
 */
public abstract class BaseFragment extends Fragment {

    /**
     * Set in onAttach. showProgressDialog, hideProgressDialog and showFailedDialog do nothing
     * while it is null.
     */
    protected Activity mActivity;
    /**
     * Filled from the runtime class's simple name in onCreateView, so it is null until the view is
     * first created and names the subclass, not BaseFragment.
     */
    protected String TAG;
    /**
     * Survives view recreation: onCreateView inflates only when this is null, so a later call
     * reuses the same tree, binds ButterKnife to it again and reruns initView on it.
     */
    protected View rootView = null; //缓存Fragment的rootView
    protected MaterialDialog loginDialog = null;
    /**
     * Created on first use by showProgressDialog and shared with hideProgressDialog, which only
     * dismisses it if it exists.
     */
    protected CustomDialog customDialog = null;

    @Override
    public void onAttach(Context context) {
        //对应Fragment第一次onAttach到Activity中的回调的时候
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other context throws
        // ClassCastException here.
        mActivity = (Activity) context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null){
            // attachToRoot is false because the FragmentManager adds the returned view to
            // container itself.
            rootView = inflater.inflate(setContentView(), container, false);
        }
        TAG = getClass().getSimpleName();
        // Binding after inflation sets the @BindView fields before initView reads them.
        ButterKnife.bind(this,rootView);
        // onCreateView can run again for the same instance when its view is rebuilt, for example
        // on return from the back stack, while the first registration lasts until onDestroy;
        // EventBus throws if an object registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initView();
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // initData runs before setupListener, so listeners may use adapters made in initData, as
        // Fragment_Help and Fragment_History do.
        initData();
        setupListener();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Pairs with the registration in onCreateView; because it happens in onDestroy, the
        // subscription stays active while only the view is destroyed.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置布局
     * @return
     */
    public abstract int setContentView();

    /**
     * 初始化视图
     */
    protected abstract void initView();

    /**
     * 初始化数据
     */
    protected abstract void initData();

    /**
     * 监听
     */
    protected abstract void setupListener();


    /**
     * 显示加载进度条
     */
    protected void showProgressDialog() {
        // Shows nothing unless attached and getUserVisibleHint reports the fragment visible; the
        // dialog is built on first use and reused afterward.
        if (mActivity != null && getUserVisibleHint()){
            if (customDialog == null){
                customDialog = new CustomDialog(mActivity,R.style.CustomDialog);
            }
            customDialog.show();
        }
    }

    /**
     * 隐藏进度条
     */
    protected void hideProgressDialog() {
        // Dismisses any existing dialog, even if the fragment has stopped being visible since it
        // was shown.
        if (mActivity != null) {
            if (customDialog != null){
                customDialog.dismiss();
            }
        }
    }

    /**
     * 显示重新登录的dialog
     */
    protected void showLoginDialog() {
        // Built once and kept in loginDialog; its positive button opens LoginActivity from the
        // attached activity.
        if (loginDialog == null){
            loginDialog =  new MaterialDialog.Builder(mActivity)
                    .title("抱歉")
                    .content("您的账号已在其他设备上登录！")
                    .positiveText("重新登录")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            LoginActivity.startActivity(mActivity);
                        }
                    })
                    .build();
        }
        // Repeated calls while the dialog is already up leave it as it is.
        if (!loginDialog.isShowing()){
            loginDialog.show();
        }
    }

    /**
     * 显示接口失败的dialog
     * @param error 错误信息
     */
    protected void showFailedDialog(String title, String error) {
        if (mActivity != null && getUserVisibleHint()) {
            // A null or empty title falls back to a default apology heading; error is shown as
            // given.
            if (TextUtils.isEmpty(title)){
                title = "很抱歉";
            }
            // A new dialog is built on every call, unlike loginDialog, so two failures in a row
            // give two stacked dialogs.
            new MaterialDialog.Builder(mActivity)
                    .title(title)
                    .content(error)
                    .positiveText("知道了")
                    .show();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void EventBus(String message){

    }

}
