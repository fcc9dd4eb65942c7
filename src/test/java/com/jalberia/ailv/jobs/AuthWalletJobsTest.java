/*
 * Drives the onboarding screen and the wallet through Robolectric against StandInServer, checking
 * both what the screens show and what the server then holds. Before each test the server is reset
 * and one member is signed in through Session.signIn, so the app's session and the server's member
 * agree. Screens are reached as a user would reach them, from MainActivity's drawer.
 * AppHost.settle runs after each action that reaches the server and before the assertions. Server
 * state is set through the test/ endpoints or paidAtServer, and read back through member(), which
 * finds the signed-in member by id.
 */
package com.jalberia.ailv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.Session;
import com.jalberia.ailv.activity.AuthActivity;
import com.jalberia.ailv.activity.MainActivity;
import com.jalberia.ailv.activity.WebViewActivity;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import server.StandInServer;

import wendu.dsbridge.DWebView;

/** Onboarding (phone, deposit, credit, real name, withdraw) and the wallet. */
@RunWith(RobolectricTestRunner.class)
public class AuthWalletJobsTest {

    /**
     * The member signed in by setUp: its id picks it out of the server's state, and its token pays
     * the trades in paidAtServer.
     */
    private UserModel user;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        StandInServer.post("test/reset");
        // Session.signIn also stores the member as the app's session, so screens opened later act
        // as this member.
        user = Session.signIn("13900000014");
    }

    @Test
    public void bindPhoneStepChecksItsInputThenBindsAndMovesToTheDeposit() throws Exception {
        // Blanking the member's phone at the server makes the onboarding screen open at its phone
        // step instead of the deposit step the other tests start on.
        StandInServer.post("test/member", "id", String.valueOf(user.getId()), "phone", "");
        AuthActivity auth = openAuth();
        assertTrue(auth.findViewById(R.id.layout_state_phone).isShown());
        click(auth, R.id.btn_submit_state_phone_authactivity);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // Ten digits, one short: the send-code button refuses it with the same message that submit
        // gave for the empty field.
        type(auth, R.id.et_phone_state_phone_authactivity, "1390000001");
        click(auth, R.id.tv_sendcode_state_phone_authactivity);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // With a valid 11-digit phone but no code, submit now complains about the missing code
        // instead.
        type(auth, R.id.et_phone_state_phone_authactivity, "13900000015");
        click(auth, R.id.btn_submit_state_phone_authactivity);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        click(auth, R.id.tv_sendcode_state_phone_authactivity);
        AppHost.settle(500);
        // Sending a code leaves the code field empty, so the test reads the code the server kept
        // for the new phone and types it in.
        assertEquals("", text(auth, R.id.et_code_state_phone_authactivity));
        type(auth, R.id.et_code_state_phone_authactivity, Session.smsCode("13900000015"));
        click(auth, R.id.btn_submit_state_phone_authactivity);
        AppHost.settle(500);
        // The server now holds the new phone, and the screen has moved on to the deposit step and
        // its title.
        assertEquals("13900000015", member().get("phone").getAsString());
        assertTrue(auth.findViewById(R.id.layout_state_deposit).isShown());
        assertEquals("缴纳押金", text(auth, R.id.top_title));
    }

    @Test
    public void depositByAlipayFailsUnpaidThenPaysAndMovesToRealName() throws Exception {
        AuthActivity auth = openAuth();
        assertTrue(auth.findViewById(R.id.layout_state_deposit).isShown());
        click(auth, R.id.cb_alipay_state_deposit_authactivity);
        click(auth, R.id.btn_submit_state_deposit_authactivity);
        AppHost.settle(800);
        // With no success set up for PayTask, the Alipay attempt ends in an error toast, the
        // server's bzj_state stays 0 and the deposit step stays on screen.
        assertEquals("支付出错", ShadowToast.getTextOfLatestToast());
        assertEquals(0, member().get("bzj_state").getAsInt());
        assertTrue(auth.findViewById(R.id.layout_state_deposit).isShown());

        // After PayTask.succeedNextPayment the same submit succeeds, and the server records a bond
        // of 299.
        PayTask.succeedNextPayment();
        click(auth, R.id.btn_submit_state_deposit_authactivity);
        AppHost.settle(800);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals(299, member().get("bond").getAsInt());
        // The real-name step is checked only after the main looper's clock is advanced two seconds
        // and the app settles; by then the app's own member copy has bzj_state 1 as well.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.settle(500);
        assertTrue(auth.findViewById(R.id.layout_state_auth).isShown());
        assertEquals(1, MyApplication.getInstance().getUserModel().getBzj_state());
    }

    @Test
    public void depositByWeChatLeavesTheStepUnpaidThenPaysAndMovesToRealName() throws Exception {
        AuthActivity auth = openAuth();
        click(auth, R.id.cb_wechat_state_deposit_authactivity);
        click(auth, R.id.btn_submit_state_deposit_authactivity);
        // weChatAnswers hands WeChat's reply to WXPayEntryActivity; with no success set up, the
        // deposit stays unpaid.
        weChatAnswers();
        assertEquals(0, member().get("bzj_state").getAsInt());
        assertTrue(auth.findViewById(R.id.layout_state_deposit).isShown());

        // After WXAPIFactory.succeedNextPayment the same path pays the deposit, and the real-name
        // step shows with no clock advance.
        WXAPIFactory.succeedNextPayment();
        click(auth, R.id.btn_submit_state_deposit_authactivity);
        weChatAnswers();
        assertEquals(1, member().get("bzj_state").getAsInt());
        assertTrue(auth.findViewById(R.id.layout_state_auth).isShown());
    }

    @Test
    public void zhimaCreditPageGoesDepositFreeOnceGranted() throws Exception {
        AuthActivity auth = openAuth();
        // The credit button opens a dialog whose custom view holds the real-name form, so the name
        // and the 18-character ID go into the dialog's fields, not the activity's.
        click(auth, R.id.btn_zmscore_state_deposit_authactivity);
        View form = auth.dialog.getCustomView();
        ((EditText) form.findViewById(R.id.et_realname_state_auth_authactivity)).setText("张三");
        ((EditText) form.findViewById(R.id.et_idcard_state_auth_authactivity)).setText("33010619900101123X");
        form.findViewById(R.id.btn_submit_state_auth_authactivity).performClick();
        AppHost.settle(500);
        // Submitting starts the credit page for a result with request code 23, and the page
        // address travels in the url extra.
        ShadowActivity.IntentForResult page = shadowOf(auth).getNextStartedActivityForResult();
        assertEquals(23, page.requestCode);
        String url = page.intent.getStringExtra("url");

        // the page's 完成 before Zhima granted anything: the member is still at the deposit step
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page.intent).setup().get();
        // The page's zmxy bridge call closes the page, and the test then hands the result back to
        // AuthActivity itself.
        bridge(web, "zmxy", "{}");
        assertTrue(web.isFinishing());
        shadowOf(auth).receiveResult(page.intent, Activity.RESULT_OK, null);
        AppHost.settle(500);
        assertTrue(auth.findViewById(R.id.layout_state_deposit).isShown());

        // Everything after the first id= in the page url is sent as the granted auth_id; for
        // example, a url ending in id=7 gives auth_id 7. Delivering the same result again now
        // shows the success step.
        StandInServer.post("notify/zmxy", "auth_id", url.substring(url.indexOf("id=") + 3));
        shadowOf(auth).receiveResult(page.intent, Activity.RESULT_OK, null);
        AppHost.settle(500);
        assertTrue(auth.findViewById(R.id.layout_state_success).isShown());
        // The success step hides its withdraw button, and the server's bzj_state stays 0, because
        // this member reached the step without paying a deposit.
        assertEquals(View.GONE, auth.findViewById(R.id.btn_submit_state_success_authactivity).getVisibility());
        assertEquals(0, member().get("bzj_state").getAsInt());
    }

    @Test
    public void realNameCheckedThenDoneThenTheDepositWithdrawn() throws Exception {
        // A 299 deposit paid at the server makes the onboarding screen open at the real-name step.
        paidAtServer("alipay/getPayByBond", "299");
        AuthActivity auth = openAuth();
        assertTrue(auth.findViewById(R.id.layout_state_auth).isShown());
        click(auth, R.id.btn_submit_state_auth_authactivity);
        assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.et_realname_state_auth_authactivity, "李四");
        // A 16-digit ID is refused; the 18-digit one typed next passes, and the server records
        // authe_channel 1.
        type(auth, R.id.et_idcard_state_auth_authactivity, "3301061990010112");
        click(auth, R.id.btn_submit_state_auth_authactivity);
        assertEquals("请输入正确的身份证号码", ShadowToast.getTextOfLatestToast());
        type(auth, R.id.et_idcard_state_auth_authactivity, "330106199001011234");
        click(auth, R.id.btn_submit_state_auth_authactivity);
        AppHost.settle(500);
        assertEquals(1, member().get("authe_channel").getAsInt());
        assertTrue(auth.findViewById(R.id.layout_state_success).isShown());
        // The success step shows the 299 deposit with two decimals.
        assertEquals("¥299.00", text(auth, R.id.tv_amount_state_success_authactivity));

        // Withdrawing asks for confirmation in a MaterialDialog. Its positive button clears the
        // bond at the server, then a second dialog reports the refund and the screen returns to
        // the deposit step.
        click(auth, R.id.btn_submit_state_success_authactivity);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(500);
        assertEquals(0, member().get("bond").getAsInt());
        assertEquals("您已申请退款成功", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertTrue(auth.findViewById(R.id.layout_state_deposit).isShown());
    }

    @Test
    public void walletShowsBalanceDepositCreditAndFreeRideTime() throws Exception {
        paidAtServer("alipay/getPayByBond", "299");
        // Free riding ends (51 × 60 + 30) = 3090 minutes from now, which is 51 h 30 min or 2 days
        // 3 h 30 min. The wallet shows days and hours only, as 2天3小时.
        String freeUntil = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + (51 * 60 + 30) * 60000L));
        // The balance 12.5 shows as ¥12.50 and the 299 bond as 299.00元; no Zhima grant is set, so
        // that line reads 未授权.
        StandInServer.post("test/member", "id", String.valueOf(user.getId()), "balance", "12.5", "mf_time", freeUntil);
        MainActivity main = openWallet();
        assertEquals("¥12.50", text(main, R.id.tv_money_wallet));
        assertEquals("299.00元", text(main, R.id.tv_bond_wallet));
        assertEquals("未授权", text(main, R.id.tv_zhimaxinyong_state_wallet));
        assertTrue(main.findViewById(R.id.rl_freetime_wallet).isShown());
        assertEquals("免费骑行剩余2天3小时", text(main, R.id.tv_freetime_wallet));
    }

    @Test
    public void topUpThroughThePaymentPageAndItsBridge() throws Exception {
        MainActivity main = openWallet();
        // The charge button starts the payment page for a result. The page's loaded HTML is read
        // back to check that it calls the bridge's weixin and alipay methods with money 50.
        click(main, R.id.btn_charge_wallet);
        AppHost.settle(500);
        ShadowActivity.IntentForResult page = shadowOf(main).getNextStartedActivityForResult();
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page.intent).setup().get();
        String html = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("dsBridge.call(\"weixin\", {money: 50})"));
        assertTrue(html.contains("dsBridge.call(\"alipay\", {money: 50})"));

        // Both payments are first tried with no success set up: the WeChat reply and then the
        // Alipay error leave the page open and the balance at 0.
        bridge(web, "weixin", "{\"money\":50}");
        weChatAnswers();
        bridge(web, "alipay", "{\"money\":50}");
        AppHost.settle(800);
        assertEquals("支付出错", ShadowToast.getTextOfLatestToast());
        assertFalse(web.isFinishing());
        assertEquals(0, member().get("balance").getAsInt());

        // A successful Alipay top-up finishes the page. Delivering its result to MainActivity and
        // advancing the clock 1.5 seconds lets the wallet show the new ¥50.00 balance.
        PayTask.succeedNextPayment();
        bridge(web, "alipay", "{\"money\":50}");
        AppHost.settle(800);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertTrue(web.isFinishing());
        shadowOf(main).receiveResult(page.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        AppHost.settle(500);
        assertEquals("¥50.00", text(main, R.id.tv_money_wallet));
    }

    @Test
    public void walletDetailListsTheTransactionsNewestFirstPageByPage() throws Exception {
        // One 299 deposit, then twenty top-ups of 20, makes 21 transactions, one more than the
        // first page of 20 shows.
        paidAtServer("alipay/getPayByBond", "299");
        for (int i = 0; i < 20; i++) {
            paidAtServer("weixin/getPayByCz", "20");
        }
        MainActivity main = openWallet();
        // The title bar's edit control opens the wallet detail, which is then found by its
        // fragment tag.
        click(main, R.id.top_edit);
        AppHost.settle(500);
        View detail = main.getSupportFragmentManager().findFragmentByTag("Fragment_WalletDetail").getView();
        assertEquals("钱包明细", text(detail, R.id.top_title));
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recyclerview);
        assertEquals(20, list.getAdapter().getItemCount());
        // Newest first: the top line is one of the last top-ups, at 20.00元.
        assertEquals("余额充值", text(list.getChildAt(0), R.id.tv_desc_walletdetail_item));
        assertEquals("20.00元", text(list.getChildAt(0), R.id.tv_amount_walletdetail_item));
        // scrolled to its end, the list asks for the next page: the oldest line
        list.scrollToPosition(19);
        AppHost.settle(800);
        assertEquals(21, list.getAdapter().getItemCount());
        list.scrollToPosition(20);
        AppHost.settle(300);
        // The 21st line is the deposit, made before any top-up, and it arrives with the second
        // page.
        assertEquals("押金", text(list.findViewHolderForAdapterPosition(20).itemView, R.id.tv_desc_walletdetail_item));
    }

    @Test
    public void couponListOpensFromTheWallet() throws Exception {
        MainActivity main = openWallet();
        click(main, R.id.rl_coupon_wallet);
        AppHost.settle(500);
        View coupons = main.getSupportFragmentManager().findFragmentByTag("Fragment_Coupon").getView();
        assertEquals("我的优惠券", text(coupons, R.id.top_title));
        // The coupon list, opened from the wallet's coupon row, is expected to show five entries.
        assertEquals(5, ((RecyclerView) coupons.findViewById(R.id.recyclerview)).getAdapter().getItemCount());
    }

    /** Opens the onboarding screen the way the app does: the drawer's state line of the main screen. */
    private static AuthActivity openAuth() throws Exception {
        // Each call builds a fresh MainActivity. Clicking the drawer's state line starts
        // AuthActivity, and that intent is built into the screen, which is settled before the
        // caller checks which step shows.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_state_drawer);
        Intent next = shadowOf(main).getNextStartedActivity();
        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, next).setup().get();
        AppHost.settle(500);
        return auth;
    }

    /** WeChat's answer to the payment just sent, delivered to the app's WXPayEntryActivity. */
    private static void weChatAnswers() throws Exception {
        AppHost.settle(500);
        // The reply is found among the activities the application started, not those a screen
        // started, and the assertion makes sure it targets WXPayEntryActivity.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());
        Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup();
        AppHost.settle(500);
    }

    /** The page's dsBridge.call(method, args), as the DWebView bridge hands it to JsApi. */
    private static void bridge(WebViewActivity web, String method, String args) {
        // dsBridge exposes itself as the _dsbridge JavaScript interface, so calling it directly
        // runs JsApi's handler as a page call would. Idling the main looper then runs whatever the
        // handler posted.
        Object bridge = shadowOf((WebView) web.findViewById(R.id.webview)).getJavascriptInterface("_dsbridge");
        ((DWebView.Bridge) bridge).call(method, args);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A trade the app would ask for (deposit or top-up), paid as the provider's notice tells the server. */
    private void paidAtServer(String endpoint, String money) throws Exception {
        // WeChat's answer carries a prepayid, while Alipay's carries a biz_content JSON string
        // with out_trade_no. Either id is posted to notify/pay as a provider notice would be, so
        // the trade counts as paid.
        JsonObject pay = new Gson().fromJson(StandInServer.post(endpoint, "token", user.getToken(), "money", money), JsonObject.class).getAsJsonObject("data");
        String trade = pay.has("prepayid") ? pay.get("prepayid").getAsString()
                : new Gson().fromJson(pay.get("biz_content").getAsString(), JsonObject.class).get("out_trade_no").getAsString();
        StandInServer.post("notify/pay", "out_trade_no", trade);
    }

    /** Opens the wallet the way the app does: the main screen's drawer. */
    private static MainActivity openWallet() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.ll_wallet_drawer);
        AppHost.settle(500);
        return main;
    }

    private JsonObject member() throws Exception {
        // Reads the whole server state and returns the user whose id matches the signed-in member;
        // if none matches, the test fails.
        JsonObject state = new Gson().fromJson(StandInServer.post("test/state"), JsonObject.class).getAsJsonObject("data");
        for (com.google.gson.JsonElement each : state.getAsJsonArray("users")) {
            if (each.getAsJsonObject().get("id").getAsInt() == user.getId()) {
                return each.getAsJsonObject();
            }
        }
        throw new AssertionError("no member " + user.getId());
    }

    private static void click(Activity activity, int id) {
        // Idling the main looper after the click runs what the click posted before the next check.
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
