/*
 * Coupon list screen. initData gives the RecyclerView a grey background, a linear layout manager,
 * a Coupon_Adapter over five empty-string rows and an empty view. It then requests the user's
 * vouchers with the stored token. The request runs on the IO scheduler, its result is unwrapped by
 * HttpResultFunc and passed to an ApiCallback through SubscriberCallBack.
 */
package com.jalberia.ailv.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.adapter.Coupon_Adapter;
import com.jalberia.ailv.base.BaseFragment;
import com.jalberia.ailv.retrofit.API;
import com.jalberia.ailv.retrofit.RetrofitService;
import com.jalberia.ailv.rxjava.ApiCallback;
import com.jalberia.ailv.rxjava.HttpResultFunc;
import com.jalberia.ailv.rxjava.SubscriberCallBack;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 优惠券
 */

public class Fragment_Coupon extends BaseFragment{

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.top_title)
    TextView top_title;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    private Coupon_Adapter coupon_adapter;

    public static Fragment_Coupon newInstance() {
        Bundle args = new Bundle();
        Fragment_Coupon fragment = new Fragment_Coupon();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int setContentView() {
        return R.layout.layout_recyclerview_swiperefresh_toolbar;
    }

    @Override
    protected void initView() {
        top_title.setText("我的优惠券");
    }

    @Override
    protected void initData() {
        recyclerView.setBackgroundColor(ContextCompat.getColor(mActivity,R.color.grey_200));
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        List<String> list = new ArrayList<>();
        // The adapter starts with five empty-string rows.
        for (int i = 0; i < 5; i++) {
            list.add("");
        }
        Coupon_Adapter coupon_adapter = new Coupon_Adapter(list);
        recyclerView.setAdapter(coupon_adapter);
        // Inflated against the RecyclerView's parent with attachToRoot false, so the layout params
        // fit that parent without the view being added to it.
        View emptyView = LayoutInflater.from(mActivity).inflate(R.layout.layout_empty, (ViewGroup) recyclerView.getParent(), false);
        coupon_adapter.setEmptyView(emptyView);

        API api = RetrofitService.createRetrofitService(API.class);
        // The token comes from the application-wide user model, so a logged-in user is assumed.
        // Because observeOn comes before map, both HttpResultFunc and the callback run on the main
        // thread, while subscribeOn keeps the network call on IO.
        api.getMyVoucher(MyApplication.getInstance().getUserModel().getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new HttpResultFunc<>())
                .subscribe(new SubscriberCallBack<>(new ApiCallback() {
                    @Override
                    public void onSuccess(Object model) throws IOException {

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
    protected void setupListener() {

    }

    @OnClick(R.id.top_back)
    protected void backOnClick(){
        getActivity().onBackPressed();
    }

}
