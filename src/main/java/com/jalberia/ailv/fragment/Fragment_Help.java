/*
 * Help screen built on BaseMvpFragment with an ArticlePresenter. initData stores this instance in
 * a static field, asks the presenter for all articles and installs an empty Article_Adapter.
 * getAllArtivcleSuccess turns the returned ArticleModel list into expandable head rows with
 * content children. Tapping an article opens WebViewActivity on a detail page keyed by its id.
 * onDestroy clears the public static isStart flag and instance field.
 */
package com.jalberia.ailv.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.jalberia.ailv.R;
import com.jalberia.ailv.activity.WebViewActivity;
import com.jalberia.ailv.adapter.Article_Adapter;
import com.jalberia.ailv.base.BaseMvpFragment;
import com.jalberia.ailv.models.article.ArticleModel;
import com.jalberia.ailv.models.article.Article_Content;
import com.jalberia.ailv.models.article.Article_Head;
import com.jalberia.ailv.mvp.ArticleContract;
import com.jalberia.ailv.mvp.impl.ArticlePresenter;
import com.jalberia.ailv.util.ToastUtil;
import com.tencent.mm.opensdk.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 帮助
 */
public class Fragment_Help extends BaseMvpFragment<ArticlePresenter> implements ArticleContract.View {

    @BindView(R.id.top_title)
    TextView top_title;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    private Article_Adapter adapter;
    /**
     * Starts true and is set false in onDestroy; nothing in this class sets it back to true.
     */
    public static boolean isStart = true;
    /**
     * Holds the live fragment from initData until onDestroy, which nulls it so that getInstance
     * returns null rather than a destroyed fragment.
     */
    public static Fragment_Help instance;


    public static Fragment_Help newInstance() {
        Bundle args = new Bundle();
        Fragment_Help fragment = new Fragment_Help();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int setContentView() {
        return R.layout.layout_recyclerview_swiperefresh_toolbar;
    }

    @Override
    protected void initView() {
        top_title.setText(R.string.drawer_help_lbl);
    }

    @Override
    protected void initData() {
        instance = this;
        mvpPresenter.getAllArtivcle();
        // Starts with null data; rows arrive through setNewData in getAllArtivcleSuccess.
        adapter = new Article_Adapter(null);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void setupListener() {
        // BaseFragment calls setupListener after initData, so adapter has already been created
        // here.
        adapter.setUrlOnClick(new Article_Adapter.UrlOnClickListener() {
            @Override
            public void urlOnClick(String id, String title) {
                Log.d(TAG, "https://www.scooter-rental.example/api/article/detail?id=" + id);
                // The final 0 fills WebViewActivity's last argument, the slot where
                // Advert_DialogFragment passes a voucher system id.
                WebViewActivity.startActivity(mActivity,"https://www.scooter-rental.example/api/article/detail?id=" + id,title,null,0);
            }
        });
    }

    @OnClick(R.id.top_back)
    protected void backOnClick() {
        getActivity().onBackPressed();
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onFailure(int code, String msg) {
        // Shows the server message as a short toast; the loading callbacks above do nothing on
        // this screen.
        ToastUtil.showShort(mActivity, msg);
    }

    @Override
    protected ArticlePresenter createPresenter() {
        return new ArticlePresenter(this);
    }

    @Override
    public void showAllArticleSuccess(String html) {

    }

    @Override
    public void getAllArtivcleSuccess(List<ArticleModel> models) {
        List<MultiItemEntity> res = new ArrayList<>();
        for (ArticleModel model : models) {
            // Each model becomes one head row; for example, a model with three list entries gives
            // a head holding three Article_Content children, flagged as not only-one.
            Article_Head lv0 = new Article_Head(model.getName(), model.getValue());
            // Only a null list makes a standalone head. An empty, non-null list takes the else
            // branch and gives a head with no children, flagged as not only-one.
            if (model.getList() == null){
                lv0.setOnlyOne(true);
                res.add(lv0);
            } else {
                for (ArticleModel.ListBean bean : model.getList()) {
                    lv0.addSubItem(new Article_Content(bean.getId(),bean.getTitle()));
                }
                lv0.setOnlyOne(false);
                res.add(lv0);
            }
        }
        adapter.setNewData(res);
        // Set on each successful load, replacing any earlier layout manager.
        recyclerView.setLayoutManager(new LinearLayoutManager(mActivity));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isStart = false;
        instance = null;
    }

    public static Fragment_Help getInstance(){
        return instance;
    }
}
