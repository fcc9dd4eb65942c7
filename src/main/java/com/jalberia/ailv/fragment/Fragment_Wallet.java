/*
 * Shows the signed-in user's wallet: balance, bond, an authorization state label and, when member
 * data carries a future mf_time, a free-time row. Balance, bond and the state label come from the
 * app-wide UserModel held by MyApplication. WalletPresenter fetches member data, payment HTML and
 * an authorization URL, and calls back into the WalletContract.View methods here. Charging and
 * authorization both open WebViewActivity for a result, and any RESULT_OK return asks for member
 * data again. The detail and coupon screens are stacked on top in the content_fragment container,
 * and back navigation is handed to the host activity.
 */
package com.jalberia.ailv.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.activity.AuthActivity;
import com.jalberia.ailv.activity.WebViewActivity;
import com.jalberia.ailv.base.BaseMvpFragment;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.models.wallet.PayModel;
import com.jalberia.ailv.models.wallet.WalletHistoryModel;
import com.jalberia.ailv.mvp.WalletContract;
import com.jalberia.ailv.mvp.impl.WalletPresenter;
import com.jalberia.ailv.util.TimeUtil;
import com.jalberia.ailv.util.ToastUtil;

public class Fragment_Wallet extends BaseMvpFragment<WalletPresenter> implements WalletContract.View {

    /**
     * Attaches an empty arguments Bundle, so getArguments() is non-null for instances made here.
     */
    public static Fragment_Wallet newInstance() {

        Bundle args = new Bundle();

        Fragment_Wallet fragment = new Fragment_Wallet();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.top_title)
    TextView top_title;
    @BindView(R.id.top_edit)
    TextView top_edit;
    @BindView(R.id.tv_money_wallet)
    TextView tv_money;
    @BindView(R.id.tv_bond_wallet)
    TextView tv_bond;
    @BindView(R.id.tv_zhimaxinyong_state_wallet)
    TextView tv_zhimaxinyong_state;
    @BindView(R.id.rl_freetime_wallet)
    RelativeLayout rl_freetime;
    @BindView(R.id.tv_freetime_wallet)
    TextView tv_freetime;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 24 (payment page) and 23 (authorization page) are not told apart, so any
        // RESULT_OK asks for member data again.
        if (resultCode == Activity.RESULT_OK) {
            showLoading();
            // A Handler built with no arguments binds to the calling thread's Looper, here the
            // main thread, so the request runs on the UI thread 1500 ms later; the progress dialog
            // is shown first so the wait is visible.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mvpPresenter.getMember(MyApplication.getInstance().getUserModel().getToken());
                }
            }, 1500);

        }
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_wallet;
    }

    @Override
    protected void initView() {
        top_title.setText(R.string.drawer_wallet_lbl);
        // top_edit becomes the header's right-hand action and opens Fragment_WalletDetail through
        // editOnClick.
        top_edit.setText("明细");
        top_edit.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        // The cached UserModel is drawn at once by loadUser, so the screen shows the last known
        // values until getMember answers and getMemberSuccess draws again.
        mvpPresenter.getMember(MyApplication.getInstance().getUserModel().getToken());
        loadUser();
    }

    /**
     * Reads only the app-wide cached UserModel, never the model passed to getMemberSuccess;
     * balance and bond go through the price and money format strings, and getIsmyj() == 0 picks
     * the first state label while any other value picks the second.
     */
    private void loadUser() {
        tv_money.setText(String.format(getString(R.string.price), MyApplication.getInstance().getUserModel().getBalance()));
        tv_bond.setText(String.format(getString(R.string.money), MyApplication.getInstance().getUserModel().getBond()));
        if (MyApplication.getInstance().getUserModel().getIsmyj() == 0) {
            tv_zhimaxinyong_state.setText("未授权");
        } else {
            tv_zhimaxinyong_state.setText("已授权");
        }
    }

    @Override
    protected void setupListener() {

    }

    @OnClick(R.id.top_back)
    protected void backOnClick() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.top_edit)
    protected void editOnClick() {
        Fragment_WalletDetail fragment_walletDetail = Fragment_WalletDetail.newInstance();
        // add keeps this fragment underneath instead of replacing it, the back-stack entry lets
        // back remove the detail screen, and commitAllowingStateLoss avoids an exception if state
        // was already saved.
        getFragmentManager().beginTransaction().
                add(R.id.content_fragment, fragment_walletDetail, fragment_walletDetail.getClass().getSimpleName()).
                addToBackStack(fragment_walletDetail.getClass().getSimpleName()).commitAllowingStateLoss();

    }

    @OnClick(R.id.btn_charge_wallet)
    protected void chargeOnClick() {
        // Only asks for the payment page; its HTML comes back in showPaymentSuccess.
        mvpPresenter.showPayment(MyApplication.getInstance().getUserModel().getToken());
    }

    @OnClick(R.id.rl_coupon_wallet)
    protected void counponOnClick() {
        Fragment_Coupon fragment_coupon = Fragment_Coupon.newInstance();
        getFragmentManager().beginTransaction().
                add(R.id.content_fragment, fragment_coupon, fragment_coupon.getClass().getSimpleName()).
                addToBackStack(fragment_coupon.getClass().getSimpleName()).commitAllowingStateLoss();

    }

    @OnClick(R.id.rl_bond_wallet)
    protected void bondOnClick() {
        AuthActivity.startActivity(mActivity);
    }

    @OnClick(R.id.rl_zmscore_wallet)
    protected void zmscoreOnClick() {
        // Does nothing when getIsmyj() is non-zero; otherwise a dialog collects a real name and ID
        // number before an authorization URL is requested.
        if (MyApplication.getInstance().getUserModel().getIsmyj() == 0) {
            MaterialDialog dialog = new MaterialDialog.Builder(mActivity)
                    .customView(R.layout.layout_state_auth_authactivity, true)
                    .title("芝麻信用认证")
                    .show();
            EditText et_realname = dialog.getCustomView().findViewById(R.id.et_realname_state_auth_authactivity);
            EditText et_idcard = dialog.getCustomView().findViewById(R.id.et_idcard_state_auth_authactivity);
            Button btn_submit_state_auth = dialog.getCustomView().findViewById(R.id.btn_submit_state_auth_authactivity);
            btn_submit_state_auth.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String realname = et_realname.getText().toString();
                    String idcard = et_idcard.getText().toString();
                    // The name must be non-empty and the ID number must be 17 digits followed by a
                    // digit or X/x, so 12345678901234567X passes while a 16-digit string is
                    // rejected with a toast.
                    if (TextUtils.isEmpty(realname)) {
                        ToastUtil.showShort(getContext(), getString(R.string.authactivity_realname_error));
                    } else if (!idcard.matches("^\\d{17}([0-9]|X|x)$")) {
                        ToastUtil.showShort(getContext(), getString(R.string.authactivity_idcard_error));
                    } else {
                        // The URL arrives in getAuthUrlSuccess.
                        mvpPresenter.getZmxyAuthUrl(realname, idcard, MyApplication.getInstance().getUserModel().getToken());
                    }
                }
            });
        }
    }

    @Override
    public void showLoading() {
        showProgressDialog();
    }

    @Override
    public void hideLoading() {
        hideProgressDialog();
    }

    @Override
    public void onFailure(int code, String msg) {
        // Failures from the presenter are shown only as a short toast carrying msg; code is not
        // used.
        ToastUtil.showShort(mActivity, msg);
    }

    @Override
    protected WalletPresenter createPresenter() {
        // Passes this fragment as the view so presenter callbacks land in the methods here.
        return new WalletPresenter(Fragment_Wallet.this);
    }

    @Override
    public void showPaymentSuccess(String html) {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        // url is left empty and html carries the page content; request code 24 brings the result
        // back to onActivityResult.
        intent.putExtra("url", "");
        intent.putExtra("title", "充值");
        intent.putExtra("html", html);
        startActivityForResult(intent, 24);
    }

    @Override
    public void getPayByChargeSuccess(PayModel payModel) {

    }

    @Override
    public void getPayByChargeWeChatSuccess(PayModel payModel) {

    }

    /**
     * 获取member成功
     */
    @Override
    public void getMemberSuccess(UserModel userModel) {
        // Balance, bond and the state label are redrawn from the cache, while only the free-time
        // row uses the userModel passed in.
        loadUser();
        // The row appears only when mf_time is non-empty and TimeUtil reports it lies in the
        // future; otherwise the whole row is hidden.
        if (!TextUtils.isEmpty(userModel.getMf_time()) && TimeUtil.isFutureTime(userModel.getMf_time())) {
            rl_freetime.setVisibility(View.VISIBLE);
            String result = TimeUtil.timeSpanFormat(userModel.getMf_time());
            if (TextUtils.isEmpty(result)) {
                tv_freetime.setVisibility(View.GONE);
            }
            String string_sales = String.format(getResources().getString(R.string.free_time_date), result);
            SpannableStringBuilder style = new SpannableStringBuilder(string_sales);
            // The span starts at the first occurrence of result inside the full sentence and
            // covers result.length() characters, so only that part is drawn in red_500.
            style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.red_500)), string_sales.indexOf(result), string_sales.indexOf(result) + result.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv_freetime.setText(style);
            tv_freetime.setVisibility(View.VISIBLE);
        } else {
            rl_freetime.setVisibility(View.GONE);
        }
    }

    /**
     * 获取芝麻信用授权链接成功
     */
    @Override
    public void getAuthUrlSuccess(String url) {
        // Opens the returned URL with request code 23; a RESULT_OK from it asks for member data
        // again through onActivityResult.
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.webview_zmxy_title));
        startActivityForResult(intent, 23);
    }

    @Override
    public void getHistorySerialSuccess(WalletHistoryModel model) {

    }
}
