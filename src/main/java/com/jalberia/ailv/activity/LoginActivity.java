/*
 * Signs a user in by phone number and SMS code, or through QQ or WeChat authorization. Each
 * request goes to a LoginPresenter, and results come back through the LoginContract.View
 * callbacks. loginType starts at 0 and changes to 1 (QQ) or 2 (WeChat) only when the presenter
 * reports that the account still needs a phone bound; the bind panel is then shown, and the stored
 * third-party credentials are sent along with the phone and code. A successful login binds any
 * cached push id, fetches the member, stores it in MyApplication and opens MainActivity.
 */
package com.jalberia.ailv.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.base.BaseMvpActivity;
import com.jalberia.ailv.models.login.LoginModel;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.mvp.LoginContract;
import com.jalberia.ailv.mvp.impl.LoginPresenter;
import com.jalberia.ailv.util.ACache;
import com.jalberia.ailv.util.CodeCountDownTimer;
import com.jalberia.ailv.util.LoginHelper;
import com.jalberia.ailv.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseMvpActivity<LoginPresenter> implements LoginContract.View {

    @BindView(R.id.et_code_loginactivity)
    EditText et_code;
    @BindView(R.id.et_phone_loginactivity)
    EditText et_phone;
    @BindView(R.id.btn_dologin_login)
    Button btn_dologin;
    @BindView(R.id.et_code_bindphone_loginactivity)
    EditText et_code_bindphone;
    @BindView(R.id.et_phone_bindphone_loginactivity)
    EditText et_phone_bindphone;
    @BindView(R.id.ll_bindphone_login)
    LinearLayout ll_bindphone;
    @BindView(R.id.btn_sendcode_bindphone_login)
    Button btn_sendCode_bindphone;
    @BindView(R.id.btn_sendcode_login)
    Button btn_sendCode;

    /**
     * 登录类型 0 手机号登录
     * 1 QQ登录
     * 2 微信登录
     */
    private int loginType = 0;

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    public LoginPresenter createPresenter() {
        return new LoginPresenter(this);
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_login;
    }

    @Override
    protected void initView() {

    }

    /**
     * Set in initData and cleared in onDestroy, so getInstance returns null whenever no login
     * screen is alive.
     */
    private static LoginActivity instance;

    /**
     * Receives the QQ authorization result, both from the login call in qqLogin and from the data
     * forwarded in onActivityResult.
     */
    IUiListener loginListener = new IUiListener() {

        @Override
        public void onComplete(Object o) {
            doComplete((JSONObject) o);
        }

        // Expects the keys openid, pf and access_token. If any is missing, getString throws, the
        // trace is printed, and neither the toast nor the QQ login request happens. The values
        // stay in fields because a later bind-phone request sends them again.
        protected void doComplete(JSONObject values) {
            Log.d("doComplete", values.toString());
            try {
                openid = values.getString("openid");
                pf = values.getString("pf");
                openkey = values.getString("access_token");
                ToastUtil.showShort(getApplicationContext(), "授权成功,正在为您登录");
                mvpPresenter.doLoginByQQ(openid);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
            Log.d("doError", uiError.errorMessage);
        }

        @Override
        public void onCancel() {
            Log.d("onCalcel", "cancel");
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hands the returned result to the Tencent SDK, which reports it to loginListener.
        Tencent.onActivityResultData(requestCode, resultCode, data, loginListener);
    }

    @Override
    protected void initData() {
        // Any open main screen is closed first, so a completed login starts MainActivity afresh.
        if (MainActivity.getInstance() != null) MainActivity.getInstance().finish();
        instance = this;
        // A stored token counts as already logged in, and this screen closes straight away.
        if (!TextUtils.isEmpty(MyApplication.getInstance().getUserModel().getToken())) {
            MainActivity.startActivity(this);
            finish();
        }
    }

    @OnClick(R.id.btn_sendcode_login)
    protected void sendCode() {
        // String.matches needs the whole text to match: an optional 0, then 13, 14, 15, 17 or 18,
        // then nine digits. So 13812345678 (11 digits) passes, while 16012345678 or a 10-digit
        // entry only gets an error toast.
        String phone = et_phone.getText().toString();
        //验证手机号码
        if (TextUtils.isEmpty(phone) || !phone.matches("0?(13|14|15|17|18)[0-9]{9}")) {
            ToastUtil.showShort(this, getString(R.string.login_phone_error));
        } else {
            mvpPresenter.sendMsg(phone);
        }
    }

    @OnClick(R.id.btn_sendcode_bindphone_login)
    protected void sendCode_Bind() {
        // Same check as sendCode, but it reads the bind panel's phone field; both forms make the
        // same presenter call.
        String phone = et_phone_bindphone.getText().toString();
        //验证手机号码
        if (TextUtils.isEmpty(phone) || !phone.matches("0?(13|14|15|17|18)[0-9]{9}")) {
            ToastUtil.showShort(this, getString(R.string.login_phone_error));
        } else {
            mvpPresenter.sendMsg(phone);
        }
    }

    @OnClick(R.id.btn_dologin_login)
    protected void doLogin() {
        //验证手机号码
        String phone = et_phone.getText().toString();
        String code = et_code.getText().toString();
        if (TextUtils.isEmpty(phone) || !phone.matches("0?(13|14|15|17|18)[0-9]{9}")) {
            ToastUtil.showShort(this, getString(R.string.login_phone_error));
            return;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort(this, getString(R.string.login_code_error));
            return;
        }
        // The dialog opens only after validation passes. Because the route depends on loginType,
        // while a QQ or WeChat bind is pending this button also binds, using the main form's
        // fields.
        showLoading();
        if (loginType == 0) {
            mvpPresenter.loginAction(phone, code);
        } else if (1 == loginType) {
            mvpPresenter.bindPhoneByQQ(pf, openid, openkey, phone, code);
        } else if (2 == loginType) {
            mvpPresenter.bindPhoneByWeChat(access_token, union_id, phone, code);
        }
    }

    //绑定手机号操作
    @OnClick(R.id.btn_bindphone_login)
    protected void bindPhone() {
        //验证手机号码
        String phone = et_phone_bindphone.getText().toString();
        String code = et_code_bindphone.getText().toString();
        // Mirrors doLogin on the bind panel's fields, but only loginType 1 or 2 sends a request.
        if (TextUtils.isEmpty(phone) || !phone.matches("0?(13|14|15|17|18)[0-9]{9}")) {
            ToastUtil.showShort(this, getString(R.string.login_phone_error));
            return;
        } else if (TextUtils.isEmpty(code)) {
            ToastUtil.showShort(this, getString(R.string.login_code_error));
            return;
        }
        showLoading();
        if (1 == loginType) {
            mvpPresenter.bindPhoneByQQ(pf, openid, openkey, phone, code);
        } else if (2 == loginType) {
            mvpPresenter.bindPhoneByWeChat(access_token, union_id, phone, code);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first hides an open bind panel, leaving loginType and the stored credentials as
        // they were.
        if (ll_bindphone.isShown()) {
            ll_bindphone.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * WeChat credentials, filled only by needBindPhoneByWechat and sent with the phone and code on
     * a bind request.
     */
    private String access_token;
    private String union_id;

    @OnClick(R.id.img_wechat_login)
    protected void wechatLogin() {
        if (MyApplication.getInstance().getIwxapi().isWXAppInstalled() == false) {
            ToastUtil.showShort(this, "请先安装微信客户端");
            return;
        }
        // Asks for the snsapi_userinfo scope with a fixed state string. The authorization code is
        // handled by wechatLoginSuccess, which nothing in this class calls.
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "alv_wx_login";
        final IWXAPI mApi = MyApplication.getInstance().getIwxapi();
        mApi.sendReq(req);
    }

    /**
     * QQ credentials set in loginListener's doComplete; openid drives the QQ login itself, and all
     * three are sent again when binding a phone.
     */
    private String openid;
    private String pf;
    private String openkey;

    @OnClick(R.id.img_qq_login)
    protected void qqLogin() {
        MyApplication.getInstance().getmTencent().login(LoginActivity.this, "all", loginListener);
    }

    public void wechatLoginSuccess(String code) {
        mvpPresenter.doLoginByWeiXin(code);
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
    public void onFailure(int errCode, String msg) {
        ToastUtil.showShort(this, msg);
    }

    @Override
    public void loginSuccess(String token) {
        // the push id registered before anyone was logged in is bound to this user now
        String jpushId = ACache.get(this).getAsString("jpush_id");
        if (jpushId != null) {
            LoginHelper.blindJpush(token, jpushId);
        }
        // The token is passed on rather than stored here; what MyApplication keeps is the user
        // model from getMemberSuccess.
        mvpPresenter.getMember(token);
    }

    @Override
    public void loginFail(String msg) {
        ToastUtil.showShort(this, msg);
    }

    @Override
    public void sendMsgSuccess() {
        ToastUtil.showShort(this, getString(R.string.login_sendmsg_success));
        // Both send buttons get a timer of 60000 ms in 1000 ms steps, whichever form asked for the
        // code.
        new CodeCountDownTimer(60000, 1000, btn_sendCode, getString(R.string.sendcode)).start();
        new CodeCountDownTimer(60000, 1000, btn_sendCode_bindphone, getString(R.string.sendcode)).start();
    }

    @Override
    public void sendMsgFail(String msg) {
        ToastUtil.showShort(this, msg);
    }

    @Override
    public void getMemberSuccess(UserModel userModel) {
        // The user model is stored before MainActivity starts, and this screen finishes so that
        // back does not return to it.
        MyApplication.getInstance().setUserModel(userModel);
        MainActivity.startActivity(LoginActivity.this);
        finish();
    }

    @Override
    public void getMemberFail(String msg) {
        ToastUtil.showShort(this, msg);
    }

    /**
     * 微信登录发现没有绑定手机
     */
    @Override
    public void needBindPhoneByWechat(LoginModel loginModel) {
        ll_bindphone.setVisibility(View.VISIBLE);
        access_token = loginModel.getAccesstoken();
        union_id = loginModel.getUnion_id();
        loginType = 2;
    }

    @Override
    public void needBindPhoneByQQ() {
        // Only the route changes here, because the QQ values needed for binding were already
        // stored when authorization completed.
        ll_bindphone.setVisibility(View.VISIBLE);
        loginType = 1;
    }

    public static LoginActivity getInstance() {
        return instance;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
