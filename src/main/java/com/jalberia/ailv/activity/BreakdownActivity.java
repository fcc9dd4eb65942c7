/*
 * Shows the fault report for one vehicle: callers open it through startActivity with a car id, and
 * initData then fetches that car's fault record from the server and fills the content and
 * serial-number text views. The request runs on an I/O thread, its result is unwrapped by
 * HttpResultFunc and delivered on the main thread, and a progress dialog covers the wait.
 */
package com.jalberia.ailv.activity;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.base.BaseActivity;
import com.jalberia.ailv.models.BreakdownModel;
import com.jalberia.ailv.retrofit.API;
import com.jalberia.ailv.retrofit.RetrofitService;
import com.jalberia.ailv.rxjava.ApiCallback;
import com.jalberia.ailv.rxjava.HttpResultFunc;
import com.jalberia.ailv.rxjava.SubscriberCallBack;
import com.jalberia.ailv.util.ToastUtil;

import java.io.IOException;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 备注：车辆故障
 */
public class BreakdownActivity extends BaseActivity {

    @BindView(R.id.top_title)
    TextView top_title;

    @BindView(R.id.tv_sn_breakdown)
    TextView tv_sn;

    @BindView(R.id.tv_content_breakdown)
    TextView tv_content;

    /**
     * The id travels as the "carId" extra; initData reads it back with 0 as the default when the
     * extra is missing.
     */
    public static void startActivity(Context context, int carId) {
        Intent intent = new Intent(context, BreakdownActivity.class);
        intent.putExtra("carId", carId);
        context.startActivity(intent);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_breakdown;
    }

    @Override
    protected void initView() {
        top_title.setText("车辆故障");
    }

    @Override
    protected void initData() {
        context = this;
        // With no extra, carId is 0 and the request below still goes out, using 0 as the id.
        final int carId = getIntent().getIntExtra("carId", 0);
        showProgressDialog();
        API api = RetrofitService.createRetrofitService(API.class);
        // map comes after observeOn, so HttpResultFunc unwraps the response on the main thread,
        // and the callbacks below also run there, which is why they can set view text directly.
        api.getFaultByID(MyApplication.getInstance().getUserModel().getToken(), carId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new HttpResultFunc<BreakdownModel>())
                .subscribe(new SubscriberCallBack<>(new ApiCallback<BreakdownModel>() {
                    @Override
                    public void onSuccess(BreakdownModel breakdownModel) throws IOException {
                        tv_content.setText(breakdownModel.getContent());
                        tv_sn.setText("车辆编号：" + breakdownModel.getSn());
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        ToastUtil.showShort(BreakdownActivity.this, msg);
                    }

                    @Override
                    public void onCompleted() {
                        hideProgressDialog();
                    }
                }));
    }

    @OnClick(R.id.top_back)
    protected void backOnClick() {
        finish();
    }

}
