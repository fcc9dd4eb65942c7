/*
 * Hosts either a web page or an HTML string in a DWebView under a title bar, and lets the page
 * start payments through a JsApi bridge. initData reads the extras that startActivity writes,
 * registers the bridge with handler and loads the content. Bridge messages go to WalletPresenter.
 * Its callbacks either build an Alipay order string and pay on a worker thread, reporting back
 * through mHandler, or send a WeChat PayReq whose outcome arrives as a PayResultEvent. A
 * successful payment or a close message finishes the activity with RESULT_OK.
 */
package com.jalberia.ailv.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.alipay.sdk.app.PayTask;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.base.BaseMvpActivity;
import com.jalberia.ailv.eventbus.PayResultEvent;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.models.wallet.PayModel;
import com.jalberia.ailv.models.wallet.PayResult;
import com.jalberia.ailv.models.wallet.WalletHistoryModel;
import com.jalberia.ailv.mvp.WalletContract;
import com.jalberia.ailv.mvp.impl.WalletPresenter;
import com.jalberia.ailv.retrofit.JsApi;
import com.jalberia.ailv.util.ToastUtil;
import com.tencent.mm.opensdk.modelpay.PayReq;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wendu.dsbridge.DWebView;

public class WebViewActivity extends BaseMvpActivity<WalletPresenter> implements WalletContract.View{

    /**
     * Value the pay thread puts in msg.what, and the only one mHandler acts on.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Set to this in initData; the handlers, the pay thread and payResult use it to set the result
     * and finish.
     */
    private Activity activity;
    private String url;
    private String title;
    private String html;
    private int voucher_system_id;
    @BindView(R.id.top_back)
    ImageView top_back;
    @BindView(R.id.top_title)
    TextView top_title;
    @BindView(R.id.webview)
    DWebView webView ;
    @BindView(R.id.btn_coupon_webview)
    Button btn_coupon;


    /**
     * Packs the arguments under the same keys initData reads. Pass a null or empty url to show
     * html instead, and 0 as voucher_system_id to keep the coupon button hidden, since 0 is also
     * the default when the extra is missing.
     */
    public static void startActivity(Context context, String url,String title,String html,int voucher_system_id){
        Intent intent = new Intent(context,WebViewActivity.class);
        intent.putExtra("url",url);
        intent.putExtra("title",title);
        intent.putExtra("html",html);
        intent.putExtra("voucher_system_id",voucher_system_id);
        // A push opened through JPushReceiver starts it from the receiver's Context, not an Activity
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public WalletPresenter createPresenter() {
        return new WalletPresenter(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        webView.destroy();
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_webview;
    }

    @Override
    protected void initView() {
        top_title.setVisibility(View.VISIBLE);
        top_back.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initData() {
        activity = this;
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        html = getIntent().getStringExtra("html");
        voucher_system_id = getIntent().getIntExtra("voucher_system_id",0);
        top_title.setText(title);


        // The bridge is given handler, so page calls reach handleMessage, and it is registered
        // before any load so the first page can already use it.
        webView.setJavascriptInterface(new JsApi(handler));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Passing true also drops the disk cache, so each opening fetches the page again.
        webView.clearCache(true);
        Log.d("url","" + url);
        // A null or empty url shows the html string with the site as base, so relative links
        // resolve against it; otherwise html is ignored.
        if (TextUtils.isEmpty(url))
            webView.loadDataWithBaseURL("https://www.rental.example",html, "text/html", "utf-8","https://www.rental.example");
        else
            webView.loadUrl(url);

        // Each link the page follows loads into this same view, so it joins the back history that
        // onBackPressed walks.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        WebChromeClient wvcc = new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String webtitle) {
                super.onReceivedTitle(view, webtitle);
                Log.d("ANDROID_LAB", "TITLE=" + webtitle);
                // The page's own title is shown only when no title extra was passed.
                if (TextUtils.isEmpty(title))
                    top_title.setText(webtitle);
            }
        };
        webView.setWebChromeClient(wvcc);
        if (voucher_system_id != 0)
            btn_coupon.setVisibility(View.VISIBLE);
        else
            btn_coupon.setVisibility(View.GONE);

    }

    @OnClick(R.id.top_back)
    public void BackOnClick(){
        onBackPressed();
    }

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isTrustedPage())
                return;
            switch (msg.what) {
                case 21: // 调起支付宝客户端
                    int money = msg.getData().getInt("money");
                    mvpPresenter.getPayByCharge(MyApplication.getInstance().getUserModel().getToken(), money);
                    Log.d("支付宝支付",money + "");
                    break;
                case 22: // 调起微信客户端
                    int money2 = msg.getData().getInt("money");
                    mvpPresenter.getPayByChargeByWeChat(MyApplication.getInstance().getUserModel().getToken(), money2);
                    break;
                case 23: // 关闭页面并通知父页面
                    activity.setResult(Activity.RESULT_OK);
                    activity.finish();
                    break;
                default:
                    break;
            }

        }

    };
    @OnClick(R.id.btn_coupon_webview)
    protected void couponOnClick(){
        webView.loadUrl("https://www.rental.example/api/voucher/shareVoucher?id=" + voucher_system_id);
        btn_coupon.setVisibility(View.GONE);
        top_title.setText("分享优惠券");
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onFailure(int code, String msg) {

    }

    @Override
    public void showPaymentSuccess(String html) {

    }

    @Override
    public void getPayByChargeSuccess(PayModel response) {
        String appId = "app_id=" + doEncode(response.getApp_id(), response.getCharset());
        String bizContent = "biz_content=" + doEncode(response.getBiz_content(), response.getCharset());
        String charset = "charset=" + doEncode(response.getCharset(), response.getCharset());
        String format = "format=" + doEncode(response.getFormat(), response.getCharset());
        String method = "method=" + doEncode(response.getMethod(), response.getCharset());
        String notifyUrl = "notify_url=" + doEncode(response.getNotify_url(), response.getCharset());
        String signType = "sign_type=" + doEncode(response.getSign_type(), response.getCharset());
        String timestamp = "timestamp=" + doEncode(response.getTimestamp(), response.getCharset());
        String version = "version=" + doEncode(response.getVersion(), response.getCharset());
        String sign = "sign=" + doEncode(response.getSign(), response.getCharset());

        // The pairs keep this fixed order, for example app_id=A&biz_content=B&… ending with
        // sign=S.
        final String orderInfo = appId + "&" + bizContent + "&" + charset + "&" + format + "&" + method + "&" + notifyUrl + "&" + signType + "&" + timestamp + "&" + version + "&" + sign;
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(activity);
                Map<String, String> result = alipay.payV2(orderInfo, true);

                // The result goes back through mHandler because the toast and finish that follow
                // must run on the main thread.
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
    private Handler mHandler = new Handler(){
        // Wraps the map from payV2 in PayResult and reads its resultStatus; any other status only
        // shows the error toast and leaves the page open.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG:
                    PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                    String resultInfo = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultInfo, "9000")) {
                        ToastUtil.showShort(activity, "支付成功");
                        activity.setResult(Activity.RESULT_OK); // 支付成功，通知父页面
                        activity.finish();
                    } else {
                        ToastUtil.showShort(activity, "支付出错");
                    }
                    break;
                default:
                    break;
            }
        }
    };
    @Override
    public void getPayByChargeWeChatSuccess(PayModel payModel) {
        boolean isPaySupported = MyApplication.getInstance().getIwxapi().isWXAppInstalled();

        if (!isPaySupported) {
            ToastUtil.showShort(this, "请先安装微信客户端");
        } else {
            showProgressDialog();

            PayReq request = new PayReq();
            request.appId = payModel.getAppid();
            request.partnerId = payModel.getPartnerid();
            request.prepayId= payModel.getPrepayid();
            request.packageValue = payModel.getMpackage();
            request.nonceStr= payModel.getNoncestr();
            request.timeStamp= payModel.getTimestamp();
            request.sign= payModel.getSign();
            MyApplication.getInstance().getIwxapi().sendReq(request);
        }
    }

    @Override
    public void onResume() {
        // Hides the dialog opened before handing off to WeChat.
        super.onResume();
        hideProgressDialog();
    }

    @Override
    public void getMemberSuccess(UserModel userModel) {

    }

    @Override
    public void getAuthUrlSuccess(String url) {

    }

    @Override
    public void getHistorySerialSuccess(WalletHistoryModel response) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResult(PayResultEvent event) {
        if (event.isSuccess) {
            activity.setResult(Activity.RESULT_OK); // 支付成功，通知父页面
            activity.finish();
        }
    }

    // The bridge answers only the app's own pages: its web site and its server's.
    private boolean isTrustedPage() {
        String host = Uri.parse(String.valueOf(webView.getUrl())).getHost();
        return "www.rental.example".equals(host) || Uri.parse(getString(R.string.api_base_url)).getHost().equals(host);
    }

    /**
     * Encodes one order value. A null or empty charset falls back to utf-8, and an unsupported
     * charset prints the stack trace and returns null.
     */
    private String doEncode(String content, String charset) {
        String str = null;
        if (TextUtils.isEmpty(charset)) {
            charset = "utf-8";
        }
        try {
            str = URLEncoder.encode(content, charset);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return str;
    }

}
