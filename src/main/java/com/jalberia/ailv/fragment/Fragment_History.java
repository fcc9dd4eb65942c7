/*
 * Trip history list with pull-to-refresh and paged loading, driven by an OrderPresenter. initData
 * sets up History_Adapter with an empty view and requests page 1. A swipe refresh resets page to 1
 * and reloads; reaching the end of the list increments page and asks for the next one.
 * getHistoryOrderSuccess replaces or appends rows based on flags in the response, and onFailure
 * rolls page back so that a failed load-more can be retried.
 */
package com.jalberia.ailv.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.adapter.History_Adapter;
import com.jalberia.ailv.base.BaseMvpFragment;
import com.jalberia.ailv.models.NearCarModel;
import com.jalberia.ailv.models.OrderHistoryModel;
import com.jalberia.ailv.models.OrderModel;
import com.jalberia.ailv.mvp.OrderContract;
import com.jalberia.ailv.mvp.impl.OrderPresenter;
import com.jalberia.ailv.util.ToastUtil;

/**
 * 行程历史
 */

public class Fragment_History extends BaseMvpFragment<OrderPresenter> implements OrderContract.View{

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.top_title)
    TextView top_title;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;

    private History_Adapter history_adapter;
    /**
     * The page last asked for: a pull-to-refresh goes back to 1, scrolling to the end asks for the
     * next one.
     */
    private int page = 1;

    public static Fragment_History newInstance() {
        Bundle args = new Bundle();
        Fragment_History fragment = new Fragment_History();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int setContentView() {
        return R.layout.layout_recyclerview_swiperefresh_toolbar;
    }

    @Override
    protected void initView() {
        top_title.setText(R.string.drawer_history_lbl);
    }

    @Override
    protected void initData() {
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        history_adapter = new History_Adapter(null);
        // Binding first gives the adapter the RecyclerView that setEmptyView with a layout id
        // inflates against.
        history_adapter.bindToRecyclerView(recyclerView);
        history_adapter.setEmptyView(R.layout.layout_empty);
        recyclerView.setAdapter(history_adapter);

        // The token comes from the application-wide user model, so a logged-in user is assumed.
        mvpPresenter.getHistoryOrder(MyApplication.getInstance().getUserModel().getToken(), page);
    }

    @Override
    protected void setupListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarts paging; the response's isFirstPage flag then makes
                // getHistoryOrderSuccess replace the list rather than append to it.
                page = 1;
                mvpPresenter.getHistoryOrder(MyApplication.getInstance().getUserModel().getToken(), page);
            }
        });
        // Passing recyclerView lets the adapter watch scrolling and call this listener when the
        // list end is reached.
        history_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Incremented before the request: with pages 1 and 2 loaded this asks for 3, and
                // onFailure undoes the step if the request fails.
                page++;
                mvpPresenter.getHistoryOrder(MyApplication.getInstance().getUserModel().getToken(), page);
            }
        }, recyclerView);
        history_adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Finds the tapped order by its position in the adapter's current data and passes
                // its id, with null as the first argument.
                Fragment_OrderDetail fragment_orderDetail = Fragment_OrderDetail.newInstance(null,history_adapter.getData().get(position).getId());
                // add keeps this list underneath instead of replacing it, and the back-stack entry
                // lets back remove the detail. commitAllowingStateLoss does not throw if the tap
                // lands after the activity saved its state, but then the transaction is not
                // restored.
                getFragmentManager().beginTransaction()
                        .add(R.id.content_fragment,fragment_orderDetail,fragment_orderDetail.getClass().getSimpleName())
                        .addToBackStack(fragment_orderDetail.getClass().getSimpleName())
                        .commitAllowingStateLoss();
            }
        });
    }

    @Override
    public void showLoading() {

        // The refresh spinner serves as the loading indicator for every request, including
        // load-more.
        swipeRefreshLayout.setRefreshing(true);
    }

    @Override
    public void hideLoading() {

        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onFailure(int code, String msg) {

        ToastUtil.showShort(mActivity, msg);
        // Only load-more failures roll back. For example, if page 3 fails, page returns to 2 and
        // loadMoreFail lets the user retry, which asks for 3 again. A failed refresh at page 1
        // only shows the toast.
        if (page > 1) {
            page--;
            history_adapter.loadMoreFail();
        }
    }

    @OnClick(R.id.top_back)
    protected void backOnClick() {
        getActivity().onBackPressed();
    }

    @Override
    protected OrderPresenter createPresenter() {
        return new OrderPresenter(this);
    }

    @Override
    public void getHistoryOrderSuccess(OrderHistoryModel orderHistoryModel) {

        // Decided by flags in the response, not by the local page field.
        if (orderHistoryModel.isFirstPage()){
            history_adapter.setNewData(orderHistoryModel.getList());
        } else {
            history_adapter.addData(orderHistoryModel.getList());
            history_adapter.loadMoreComplete();
        }
        // loadMoreEnd stops further load-more requests. It is checked after either branch, so a
        // result that is both first and last page also ends paging.
        if (orderHistoryModel.isLastPage()){
            history_adapter.loadMoreEnd();
        }
    }

    @Override
    public void getCarDetailSuccess(NearCarModel nearCarModel) {

    }

    @Override
    public void getOrderByIDSuccess(OrderModel orderModel) {

    }

}
