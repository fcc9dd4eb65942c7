/*
 * Lists the user's wallet history in a RecyclerView with pull-to-refresh and paged load-more. A
 * page counter picks which page WalletPresenter's getHistorySerial fetches.
 * getHistorySerialSuccess replaces the list on a first page and appends otherwise, and onFailure
 * rolls the counter back when a later page fails. The swipe spinner serves as the loading
 * indicator, and setupListener needs the adapter built in initData.
 */
package com.jalberia.ailv.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.adapter.WalletDetail_Adapter;
import com.jalberia.ailv.base.BaseMvpFragment;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.models.wallet.PayModel;
import com.jalberia.ailv.models.wallet.WalletHistoryModel;
import com.jalberia.ailv.mvp.WalletContract;
import com.jalberia.ailv.mvp.impl.WalletPresenter;
import com.jalberia.ailv.util.ToastUtil;

public class Fragment_WalletDetail extends BaseMvpFragment<WalletPresenter> implements WalletContract.View {

    public static Fragment_WalletDetail newInstance() {

        Bundle args = new Bundle();

        Fragment_WalletDetail fragment = new Fragment_WalletDetail();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.top_title)
    TextView top_title;
    @BindView(R.id.top_back)
    ImageView top_back;
    @BindView(R.id.swiperefresh)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    /**
     * Created in initData with no data; setupListener, the success callback and the load-more
     * branch of onFailure all use it.
     */
    private WalletDetail_Adapter walletDetail_adapter;

    /**
     * Starts at 1, every pull-to-refresh sets it back to 1, and scrolling to the end asks for the
     * next page.
     */
    private int page = 1;

    @Override
    protected WalletPresenter createPresenter() {
        return new WalletPresenter(Fragment_WalletDetail.this);
    }

    @Override
    public int setContentView() {
        return R.layout.layout_recyclerview_swiperefresh_toolbar;
    }

    @Override
    protected void initView() {
        top_title.setText(R.string.walletdetail_title);
    }

    @Override
    protected void initData() {
        mvpPresenter.getHistorySerial(MyApplication.getInstance().getUserModel().getToken(), page);
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
        walletDetail_adapter = new WalletDetail_Adapter(null);
        walletDetail_adapter.bindToRecyclerView(recyclerView);
        // Keeps load-more from firing while the loaded items do not fill the list.
        walletDetail_adapter.disableLoadMoreIfNotFullPage();
        recyclerView.setAdapter(walletDetail_adapter);
    }

    @Override
    protected void setupListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Back to page 1 so a refresh fetches from the start.
                page = 1;
                mvpPresenter.getHistorySerial(MyApplication.getInstance().getUserModel().getToken(), page);
            }
        });
        walletDetail_adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Raised before the request; if it fails, onFailure lowers it again so the next
                // scroll asks for the same page.
                page++;
                mvpPresenter.getHistorySerial(MyApplication.getInstance().getUserModel().getToken(), page);
            }
        }, recyclerView);
    }

    @OnClick(R.id.top_back)
    protected void backOnClick() {
        getActivity().onBackPressed();
    }

    @Override
    public void showLoading() {
        // The guard avoids restarting the spinner when a swipe has already set it refreshing.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
    }

    @Override
    public void hideLoading() {
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onFailure(int code, String msg) {
        // page > 1 means a load-more failed: a failure on page 3 drops the counter back to 2 and
        // loadMoreFail marks the footer as failed, while a page-1 failure only shows the toast.
        if (page > 1) {
            page--;
            walletDetail_adapter.loadMoreFail();
        }
        ToastUtil.showShort(mActivity, msg);
    }

    @Override
    public void showPaymentSuccess(String html) {

    }

    @Override
    public void getPayByChargeSuccess(PayModel payModel) {

    }

    @Override
    public void getPayByChargeWeChatSuccess(PayModel payModel) {

    }

    @Override
    public void getMemberSuccess(UserModel userModel) {

    }

    @Override
    public void getAuthUrlSuccess(String url) {

    }

    @Override
    public void getHistorySerialSuccess(WalletHistoryModel model) {
        // isFirstPage comes from the response, not from the local counter, and decides between
        // replacing and appending.
        if (model.isFirstPage()) {
            walletDetail_adapter.setNewData(model.getList());
        } else {
            walletDetail_adapter.addData(model.getList());
            walletDetail_adapter.loadMoreComplete();
        }

        if (model.isLastPage()) {
            // Ends load-more on the last page so scrolling asks for no further pages.
            walletDetail_adapter.loadMoreEnd();
        }
        // Set on each success, so the adapter shows the empty layout whenever its list holds no
        // items.
        walletDetail_adapter.setEmptyView(R.layout.layout_empty);
    }
}
