/*
 * Guides a user through up to four account steps on one screen: binding a phone number, settling a
 * deposit, a real-name identity check, and a final page showing the deposit with a withdraw
 * button. initView asks the presenter for the member record, and each success callback re-runs
 * initData. initData sets four step icons from the UserModel held by MyApplication, then shows
 * only the layout of the first unfinished step. Alipay payments run on a worker thread and report
 * back through mHandler, while WeChat results arrive as a PayResultEvent. Either success reloads
 * the member so the steps are recomputed.
 */
package com.jalberia.ailv.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.base.BaseMvpActivity;
import com.jalberia.ailv.eventbus.PayResultEvent;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.models.wallet.PayModel;
import com.jalberia.ailv.models.wallet.PayResult;
import com.jalberia.ailv.mvp.AuthContract;
import com.jalberia.ailv.mvp.impl.AuthPresenter;
import com.jalberia.ailv.util.ACache;
import com.jalberia.ailv.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AuthActivity extends BaseMvpActivity<AuthPresenter> implements AuthContract.View {
    /**
     * Assigned in initData and used later by the Alipay worker thread and by mHandler's toasts, so
     * it must be set before any payment starts.
     */
    private Activity activity;
    @BindView(R.id.top_title)
    TextView top_title;

    /**
     * The four step icons hold their state only through setSelected; initState writes them and
     * initContent and the success check read them back as the step flags.
     */
    @BindView(R.id.img_state_phone_authactivity)
    ImageView img_state_phone;
    @BindView(R.id.img_state_deposit_authactivity)
    ImageView img_state_deposit;
    @BindView(R.id.img_state_auth_authactivity)
    ImageView img_state_auth;
    @BindView(R.id.img_state_success_authactivity)
    ImageView img_state_success;

    /**
     * Each step has its own layout; initContent hides all four and then shows the single current
     * one.
     */
    @BindView(R.id.layout_state_phone)
    LinearLayout layout_state_phone;
    @BindView(R.id.et_phone_state_phone_authactivity)
    EditText et_phone_state_phone;
    @BindView(R.id.et_code_state_phone_authactivity)
    EditText et_code_state_phone;
    @BindView(R.id.btn_submit_state_phone_authactivity)
    Button btn_submit_state_phone;
    @BindView(R.id.tv_sendcode_state_phone_authactivity)
    TextView tv_sendcode_state_phone;

    @BindView(R.id.layout_state_deposit)
    LinearLayout layout_state_deposit;
    @BindView(R.id.cb_alipay_state_deposit_authactivity)
    CheckBox cb_alipay_state_deposit;
    @BindView(R.id.cb_wechat_state_deposit_authactivity)
    CheckBox cb_wechat_state_deposit;

    @BindView(R.id.layout_state_auth)
    LinearLayout layout_state_auth;
    @BindView(R.id.et_realname_state_auth_authactivity)
    EditText et_realname_state_auth;
    @BindView(R.id.et_idcard_state_auth_authactivity)
    EditText et_idcard_state_auth;

    @BindView(R.id.layout_state_success)
    LinearLayout layout_state_success;
    @BindView(R.id.tv_amount_state_success_authactivity)
    TextView tv_amount_state_success;
    @BindView(R.id.btn_submit_state_success_authactivity)
    Button btn_withdraw;

    /**
     * Keeps the credit-authorization dialog from zmscoreStateDeposit so getAuthUrlSuccess can
     * dismiss it; it stays null until that checkbox is first clicked.
     */
    public MaterialDialog dialog;

    public static void startActivity(Context context) {
        Intent i = new Intent(context, AuthActivity.class);
        // A push opened through JPushReceiver starts it from the receiver's Context, not an Activity
        if (!(context instanceof Activity))
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request code 23, the code getAuthUrlSuccess uses to start the web
        // page, reloads the member; a cancelled page leaves the screen unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 23:
                    mvpPresenter.getMember(MyApplication.getInstance().getUserModel().getToken());
                    break;
            }
        }
    }

    @Override
    public AuthPresenter createPresenter() {
        return new AuthPresenter(this);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_auth;
    }

    @Override
    protected void initView() {
        // The reply goes to getMemberSuccess, which calls initData to redraw the steps.
        mvpPresenter.getMember(MyApplication.getInstance().getUserModel().getToken());
    }

    @Override
    protected void initData() {
        activity = this;
        // initState must run before initContent, because initContent chooses the layout purely
        // from the selected flags that initState sets.
        initState();
        initContent();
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
        ToastUtil.showShort(this, msg);
    }

    /**
     * Example: phone "13800000000", ismyj 0, bzj_state 1, authe_channel 0 gives phone and deposit
     * selected, auth not selected, so success stays unselected.
     */
    private void initState() {//初始化信息认证的状态
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserModel().getPhone())) {
            img_state_phone.setSelected(false);
        } else {
            img_state_phone.setSelected(true);
        }
        // Either flag equal to 1 is enough, so a waived deposit and a paid one count the same.
        if (MyApplication.getInstance().getUserModel().getIsmyj() == 1 || MyApplication.getInstance().getUserModel().getBzj_state() == 1) {//如果已经免押金或已交押金则，认为已经交付了押金
            img_state_deposit.setSelected(true);
        } else {
            img_state_deposit.setSelected(false);
        }
        // Any nonzero channel value counts as authenticated, not just one particular channel.
        if (MyApplication.getInstance().getUserModel().getAuthe_channel() != 0) {
            img_state_auth.setSelected(true);
        } else {
            img_state_auth.setSelected(false);
        }

        // The success icon is derived, never set on its own, so it is selected exactly when all
        // three earlier steps are.
        if (img_state_phone.isSelected() && img_state_deposit.isSelected() && img_state_auth.isSelected()) {
            img_state_success.setSelected(true);
        } else {
            img_state_success.setSelected(false);
        }
    }

    private void initContent() {
        layout_state_phone.setVisibility(View.GONE);
        layout_state_deposit.setVisibility(View.GONE);
        layout_state_auth.setVisibility(View.GONE);
        layout_state_success.setVisibility(View.GONE);
        // The first unselected step wins. The last branch is reached only when all three are
        // selected, and in that case success is always selected, so that branch always runs there.
        if (!img_state_phone.isSelected()) {//未绑定手机号 则布局开始为手机号绑定布局
            top_title.setText(R.string.authactivity_title_step1);
            layout_state_phone.setVisibility(View.VISIBLE);
        } else if (!img_state_deposit.isSelected()) {//绑定手机后，如果没交付押金，开始绑定押金布局
            top_title.setText(R.string.authactivity_title_step2);
            layout_state_deposit.setVisibility(View.VISIBLE);
        } else if (!img_state_auth.isSelected()) {//押金已处理但未完成实名认证，开始用户信息认证布局
            top_title.setText(R.string.authactivity_title_step3);
            layout_state_auth.setVisibility(View.VISIBLE);
        } else if (img_state_success.isSelected()) {//信息认证完毕后，开始完毕页面布局
            top_title.setText(R.string.authactivity_title_step4);
            layout_state_success.setVisibility(View.VISIBLE);
            // A bond of zero or less hides the withdraw button, but the amount text is still
            // formatted through the price string.
            if (MyApplication.getInstance().getUserModel().getBond() <= 0d) {
                btn_withdraw.setVisibility(View.GONE);
            }
            tv_amount_state_success.setText(String.format(getString(R.string.price), MyApplication.getInstance().getUserModel().getBond()));
        }
    }

    @OnClick(R.id.btn_back_global)
    protected void backOnClick() {
        onBackPressed();
    }

    @Override
    public void doBindPhoneSuccess(UserModel userModel) {
        // The new model replaces the one in MyApplication and is also stored in ACache under
        // "user" before initData re-reads it to advance the steps.
        MyApplication.getInstance().setUserModel(userModel);
        ACache.get(this).put("user", userModel);
        initData();
    }

    @Override
    public void sendMsgSuccess(String code) {
        // The code arrives by SMS to the phone and is typed in by the user.
        ToastUtil.showShort(this, getString(R.string.login_sendmsg_success));
    }

    @OnClick(R.id.tv_sendcode_state_phone_authactivity)
    protected void sendCode() {
        String phone = et_phone_state_phone.getText().toString();
        // matches() must cover the whole string: an optional leading 0, a prefix of 13, 14, 15, 17
        // or 18, then nine digits. "13812345678" passes, "16812345678" fails, "013812345678"
        // passes.
        if(!TextUtils.isEmpty(phone) && phone.matches("0?(13|14|15|17|18)[0-9]{9}")) {
            mvpPresenter.sendMsg(phone);
        }else{
            ToastUtil.showShort(this, getString(R.string.login_phone_error));
        }
    }

    @OnClick(R.id.btn_submit_state_phone_authactivity)
    protected void submitStatePhone() {
        String phone = et_phone_state_phone.getText().toString();
        String code = et_code_state_phone.getText().toString();
        // The phone gets the same pattern as sendCode; the code is only checked for being
        // non-empty, and the server decides whether it is right.
        if (TextUtils.isEmpty(phone) || !phone.matches("0?(13|14|15|17|18)[0-9]{9}")) {
            ToastUtil.showShort(this, getString(R.string.login_phone_error));
        } else if(TextUtils.isEmpty(code)){
            ToastUtil.showShort(this, getString(R.string.login_code_error));
        }else {
            // The keyboard is closed before the request so it does not cover the progress dialog
            // or the next step's layout.
            closeKeyBoard();
            mvpPresenter.doBindPhone(phone, code, MyApplication.getInstance().getUserModel().getToken());
        }
    }

    @OnClick({R.id.cb_wechat_state_deposit_authactivity, R.id.cb_alipay_state_deposit_authactivity})
    protected void paymentSelect(View v) {
        // Makes the two checkboxes behave like radio buttons. A click has already toggled the box,
        // so setChecked(true) re-checks one that was clicked while checked, and the other box is
        // always cleared.
        switch (v.getId()) {
            case R.id.cb_alipay_state_deposit_authactivity:
                cb_alipay_state_deposit.setChecked(true);
                cb_wechat_state_deposit.setChecked(false);
                break;
            case R.id.cb_wechat_state_deposit_authactivity:
                cb_wechat_state_deposit.setChecked(true);
                cb_alipay_state_deposit.setChecked(false);
                break;
        }
    }

    @OnClick(R.id.btn_submit_state_deposit_authactivity)
    protected void submitStateDeposit() {
        // Alipay wins if both are checked. If neither is checked the click does nothing.
        if (cb_alipay_state_deposit.isChecked()) {
            mvpPresenter.getPayByBond(MyApplication.getInstance().getUserModel().getToken(), 299);
        } else if (cb_wechat_state_deposit.isChecked()) {
            mvpPresenter.getPayByBondByWeChat(MyApplication.getInstance().getUserModel().getToken(), 299);
        }
    }

    @OnClick(R.id.cb_zmscore_state_deposit_authactivity)
    protected void zmscoreStateDeposit() {
        // The dialog inflates the same auth form layout. The views are looked up through
        // getCustomView so they refer to the dialog's copies, not the activity's bound fields that
        // share those IDs.
        dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.layout_state_auth_authactivity, true)
                .title("芝麻信用认证")
                .show();
        final EditText et_realname = (EditText) dialog.getCustomView().findViewById(R.id.et_realname_state_auth_authactivity);
        final EditText et_idcard = (EditText) dialog.getCustomView().findViewById(R.id.et_idcard_state_auth_authactivity);
        Button btn_submit_state_auth = (Button) dialog.getCustomView().findViewById(R.id.btn_submit_state_auth_authactivity);
        btn_submit_state_auth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String realname = et_realname.getText().toString();
                String idcard = et_idcard.getText().toString();
                if (TextUtils.isEmpty(realname)) {
                    ToastUtil.showShort(getApplicationContext(), getString(R.string.authactivity_realname_error));
                } else if (!idcard.matches("^\\d{17}([0-9]|X|x)$")) {
                    ToastUtil.showShort(getApplicationContext(), getString(R.string.authactivity_idcard_error));
                } else {
                    // The returned URL goes to getAuthUrlSuccess, which closes this dialog and
                    // opens the web page.
                    mvpPresenter.getZmxyAuthUrl(realname, idcard, MyApplication.getInstance().getUserModel().getToken());
                }
            }
        });
    }

    /**
     * Same checks as the dialog form, but the details go straight to addAuth; success arrives in
     * addAuthSuccess.
     */
    @OnClick(R.id.btn_submit_state_auth_authactivity)
    protected void submitStateAuth() {
        String realname = et_realname_state_auth.getText().toString();
        String idcard = et_idcard_state_auth.getText().toString();
        if (TextUtils.isEmpty(realname)) {
            ToastUtil.showShort(this, getString(R.string.authactivity_realname_error));
        } else if (!idcard.matches("^\\d{17}([0-9]|X|x)$")) {
            ToastUtil.showShort(this, getString(R.string.authactivity_idcard_error));
        } else {
            mvpPresenter.addAuth(realname, idcard, MyApplication.getInstance().getUserModel().getToken());
        }
    }

    @OnClick(R.id.btn_submit_state_success_authactivity)
    protected void withdrawBond() {
        // The presenter is called only from the positive button; the neutral button just closes
        // the dialog.
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("退还押金后，您将无法再租借速达电动车")
                .positiveText("我要退款")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mvpPresenter.withdrawBond(MyApplication.getInstance().getUserModel().getToken());
                    }
                })
                .neutralText("取消")
                .show();
    }

    @Override
    public void getMemberSuccess(UserModel userModel) {
        initData();
    }

    @Override
    public void getMemberFail(String msg) {

    }

    @Override
    public void getPayByBondSuccess(PayModel response) {
        // Builds the Alipay order string from the server's PayModel. Keys are in alphabetical
        // order with sign last, and each value is URL-encoded in the charset the server returned.
        String orderInfo = "app_id=" + doEncode(response.getApp_id(), response.getCharset()) + "&"
                + "biz_content=" + doEncode(response.getBiz_content(), response.getCharset()) + "&"
                + "charset=" + doEncode(response.getCharset(), response.getCharset()) + "&"
                + "format=" + doEncode(response.getFormat(), response.getCharset()) + "&"
                + "method=" + doEncode(response.getMethod(), response.getCharset()) + "&"
                + "notify_url=" + doEncode(response.getNotify_url(), response.getCharset()) + "&"
                + "sign_type=" + doEncode(response.getSign_type(), response.getCharset()) + "&"
                + "timestamp=" + doEncode(response.getTimestamp(), response.getCharset()) + "&"
                + "version=" + doEncode(response.getVersion(), response.getCharset()) + "&"
                + "sign=" + doEncode(response.getSign(), response.getCharset());
        final String payInfo = orderInfo;
        // payV2 blocks while the Alipay UI is open, so it runs on a new thread. Its result map is
        // posted as a Message to mHandler, which handles it on the main thread.
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    @Override
    public void getPayByBondByWeChatSuccess(PayModel payModel) {

        // Without WeChat installed the request is never sent. Otherwise the progress dialog shown
        // here is hidden by onResume when the user comes back from WeChat.
        if (!MyApplication.getInstance().getIwxapi().isWXAppInstalled()) {
            ToastUtil.showShort(this, "请先安装微信客户端");
        } else {
            showProgressDialog();
            // Every field, including sign, is copied unchanged from the PayModel and nothing is
            // computed here, so the values must stay exactly as the server produced them.
            PayReq request = new PayReq();//WXAppId
            request.appId = payModel.getAppid();
            request.partnerId = payModel.getPartnerid();//商户号
            request.prepayId = payModel.getPrepayid();//预支付交易会话
            request.packageValue = payModel.getMpackage();//扩展字段
            request.nonceStr = payModel.getNoncestr();//随机字符串，防重发
            request.timeStamp = payModel.getTimestamp();
            request.sign = payModel.getSign();//签名
            MyApplication.getInstance().getIwxapi().sendReq(request);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the progress dialog shown before the jump to WeChat, so it does not stay up after
        // the user returns.
        hideProgressDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayResultEvent payResultEvent) {
        if (payResultEvent.isSuccess) {
            mvpPresenter.getMember(MyApplication.getInstance().getUserModel().getToken());
        }
    }

    private static final int SDK_PAY_FLAG = 1;

    /**
     * Created during construction on the main thread without an explicit Looper, so it binds to
     * the main looper and can touch views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult wraps the raw map from payV2 so its resultStatus can be compared
                    // as text.
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        alipaySuccess();
                    } else {
                        ToastUtil.showShort(activity, "支付出错");
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void addAuthSuccess(UserModel userModel) {
        initData();
    }

    @Override
    public void getAuthUrlSuccess(String url) {
        // Request code 23 ties this launch to the branch in onActivityResult that reloads the
        // member when the page returns OK.
        dialog.dismiss();
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", "芝麻授信");
        startActivityForResult(intent, 23);
    }

    @Override
    public void withdrawBondSuccess() {
        // The member reload and the confirmation dialog start together; the steps are redrawn when
        // getMemberSuccess arrives.
        mvpPresenter.getMember(MyApplication.getInstance().getUserModel().getToken());
        new MaterialDialog.Builder(this)
                .title("提示")
                .content("您已申请退款成功")
                .positiveText("知道了")
                .show();
    }

    /**
     * 关闭键盘
     */
    private void closeKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard only when the input method is active and a focused view with a window
        // token exists; otherwise it does nothing.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    private void alipaySuccess() {
        ToastUtil.showShort(activity, "支付成功");
        showLoading();
        // Waits 2000 ms before reloading the member, with the loading dialog shown during that
        // time. The Handler is created on the main thread, so the presenter call also runs there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mvpPresenter.getMember(MyApplication.getInstance().getUserModel().getToken());
            }
        }, 2000);
    }

    /**
     * A null or empty charset falls back to "utf-8". For example, "a b&c" encodes to "a+b%26c". If
     * the charset is not supported, the stack trace is printed and null is returned.
     */
    private String doEncode(String content, String charset) {
        String s = null;
        if (TextUtils.isEmpty(charset)) {
            charset = "utf-8";
        }
        try {
            s = URLEncoder.encode(content, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return s;
    }
}
