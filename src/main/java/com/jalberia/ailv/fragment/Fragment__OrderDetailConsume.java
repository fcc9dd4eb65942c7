/*
 * Shows the cost breakdown of one order passed in as a Parcelable OrderModel. newInstance stores
 * the model in the arguments under the "OrderModel" key, and initData reads it back and fills the
 * total, duration and money fields, the amounts through the price format string. The back arrow
 * hands off to the host activity.
 */
package com.jalberia.ailv.fragment;

import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalberia.ailv.R;
import com.jalberia.ailv.base.BaseFragment;
import com.jalberia.ailv.models.OrderModel;

public class Fragment__OrderDetailConsume extends BaseFragment {
    public static Fragment__OrderDetailConsume newInstance(OrderModel orderModel) {

        Bundle args = new Bundle();
        // This key has to match the one read in initData.
        args.putParcelable("OrderModel", orderModel);
        Fragment__OrderDetailConsume fragment = new Fragment__OrderDetailConsume();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.top_title)
    TextView top_title;
    @BindView(R.id.tv_totalmoney_orderdetail_consume)
    TextView tv_totalmoney;
    @BindView(R.id.tv_time_orderdetail_consume)
    TextView tv_time;
    @BindView(R.id.tv_timemoney_orderdetail_consume)
    TextView tv_timemoney;
    @BindView(R.id.tv_rentmoney_orderdetail_consume)
    TextView tv_rentmoney;
    @BindView(R.id.tv_offermoney_orderdetail_consume)
    TextView tv_offermoney;

    @Override
    public int setContentView() {
        return R.layout.fragment_orderdetail_consume;
    }

    @Override
    protected void initView() {
        top_title.setText("消费详情");
    }

    @Override
    protected void initData() {
        // Reads the model stored by newInstance; an instance made some other way has no arguments
        // to read.
        OrderModel orderModel = getArguments().getParcelable("OrderModel");
        tv_totalmoney.setText(String.format(getString(R.string.price), orderModel.getMoney()));
        // The value from getTime() is placed between fixed label text rather than through a format
        // string.
        tv_time.setText("租借时长（" + orderModel.getTime() + "分钟）");
        tv_timemoney.setText(String.format(getString(R.string.price), orderModel.getRent_money()));
        tv_rentmoney.setText(String.format(getString(R.string.price), orderModel.getRent_money()));
        tv_offermoney.setText(String.format(getString(R.string.price), orderModel.getOffer_money()));
    }

    @Override
    protected void setupListener() {

    }

    @OnClick(R.id.top_back)
    protected void backOnClick() {
        getActivity().onBackPressed();
    }
}
