/*
 * Exercises the login screen: phone-and-SMS login, WeChat and QQ login with a first-time phone
 * binding, logout from the profile screen, the answer to an expired token, and JPush registration.
 * Before each test the server is reset. A login counts as successful by assertLoggedIn:
 * MainActivity has started, the login screen is finishing, and the app's session holds the
 * server's token and phone. Server state is read through state(), and each SMS code a step needs
 * comes from the server through Session.smsCode.
 */
package com.jalberia.ailv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.activity.LoginActivity;
import com.jalberia.ailv.Session;
import com.jalberia.ailv.activity.MainActivity;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.wxapi.WXEntryActivity;

import host.AppHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

/** Log in by phone and SMS code, by WeChat or QQ (binding a phone), log out, push registration. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * Every flow here signs in or binds this phone, so all of them end on the same member.
     */
    private static final String PHONE = "13800000011";

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        StandInServer.post("test/reset");
    }

    @Test
    public void phoneAndSmsCodeLogIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_phone_loginactivity, PHONE);
        click(login, R.id.btn_sendcode_login);
        AppHost.settle(500);
        // Sending the code shows a confirmation and turns the button into a disabled countdown
        // whose text ends in 秒.
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        TextView sendCode = login.findViewById(R.id.btn_sendcode_login);
        assertFalse(sendCode.isEnabled());
        assertTrue(sendCode.getText().toString().endsWith("秒"));

        type(login, R.id.et_code_loginactivity, Session.smsCode(PHONE));
        click(login, R.id.btn_dologin_login);
        AppHost.settle(1200);
        assertLoggedIn(login, PHONE);
    }

    @Test
    public void phoneLoginRefusesBadInputWithItsOwnMessageAndAWrongCodeWithTheServers() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Refused in turn, with no settling needed: an empty phone, then a 10-digit phone that
        // send-code also refuses, then a valid phone with no code.
        click(login, R.id.btn_dologin_login);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone_loginactivity, "1380000001");
        click(login, R.id.btn_sendcode_login);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_phone_loginactivity, PHONE);
        click(login, R.id.btn_dologin_login);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

        // A well-formed but wrong code goes through, and the server's message is shown; no screen
        // starts and the login screen stays open.
        type(login, R.id.et_code_loginactivity, "000000");
        click(login, R.id.btn_dologin_login);
        AppHost.settle(500);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatLogInBindsAPhoneTheFirstTimeThenGoesStraightIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.img_wechat_login);
        // On the first WeChat login the reply opens the bind-phone panel; once the phone is bound,
        // the member carries a non-empty union_id.
        answerWeChat();
        bindPhone(login);
        assertLoggedIn(login, PHONE);
        assertFalse(state().getAsJsonArray("users").get(0).getAsJsonObject().get("union_id").getAsString().isEmpty());

        // With the session cleared, a second WeChat login finds the bound member and goes straight
        // in.
        LoginActivity again = logOutAndReopen();
        click(again, R.id.img_wechat_login);
        answerWeChat();
        assertLoggedIn(again, PHONE);
    }

    @Test
    public void qqLogInBindsAPhoneTheFirstTimeThenGoesStraightIn() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.img_qq_login);
        // QQ login has no reply activity to build; settling is enough for the bind-phone panel to
        // show.
        AppHost.settle(500);
        bindPhone(login);
        assertLoggedIn(login, PHONE);

        LoginActivity again = logOutAndReopen();
        click(again, R.id.img_qq_login);
        AppHost.settle(1200);
        assertLoggedIn(again, PHONE);
    }

    @Test
    public void logOutFromTheProfileScreenAndALoginExpiredAnswerLeadBackToLogin() throws Exception {
        // Signing in first makes the LoginActivity that openMain builds forward straight to
        // MainActivity.
        Session.signIn(PHONE);
        MainActivity main = openMain();
        click(main, R.id.img_avater);
        assertEquals(PHONE, ((TextView) main.findViewById(R.id.tv_phone_userinfo)).getText().toString());
        // Logging out finishes the main screen, clears the session token and starts a login screen
        // that stays open.
        click(main, R.id.btn_logout_userinfo);
        assertTrue(main.isFinishing());
        assertNull(MyApplication.getInstance().getUserModel().getToken());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertFalse(login.isFinishing());
        login.finish();

        // the account signs in on another device: the token kept here is answered with 401
        UserModel kept = Session.signIn(PHONE);
        // A second sign-in for the same phone leaves the first token stale. Putting that first
        // model back into the session makes the main screen's calls use the stale token.
        Session.signIn(PHONE);
        MyApplication.getInstance().setUserModel(kept);
        main = openMain();
        AppHost.settle(1000);
        assertEquals("登录失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(MyApplication.getInstance().getUserModel().getToken());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // the main screen's several calls all expired: one login screen only
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        Robolectric.buildActivity(LoginActivity.class, next).setup();
        // Once the login screen is built, the main screen is finishing too.
        assertTrue(main.isFinishing());
    }

    @Test
    public void pushRegistrationBindsThePushIdToTheLoggedInUser() throws Exception {
        Session.signIn(PHONE);
        // Initializing JPush registers the device. After settling, the server's devices map, keyed
        // by the registration id, gives the value that the member's jpush_id must equal.
        JPushInterface.init(RuntimeEnvironment.getApplication());
        AppHost.settle(1200);
        JsonObject state = state();
        String device = state.getAsJsonObject("devices").get(JPushInterface.getRegistrationID(RuntimeEnvironment.getApplication())).getAsString();
        assertEquals(device, state.getAsJsonArray("users").get(0).getAsJsonObject().get("jpush_id").getAsString());
    }

    private static MainActivity openMain() {
        // Builds the login screen while a session is set. It starts MainActivity, and that intent
        // is built into the main screen.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** The WeChat client answers by starting the app's WXEntryActivity. */
    private static void answerWeChat() throws InterruptedException {
        // The reply is taken from the activities the application started and built, so
        // WXEntryActivity handles it.
        Intent answer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(WXEntryActivity.class, answer).setup();
        AppHost.settle(1200);
    }

    /**
     * Checks that the bind-phone panel shows, fills it with PHONE and the code the server sent to
     * it, then binds.
     */
    private static void bindPhone(LoginActivity login) throws Exception {
        assertTrue(login.findViewById(R.id.ll_bindphone_login).isShown());
        type(login, R.id.et_phone_bindphone_loginactivity, PHONE);
        click(login, R.id.btn_sendcode_bindphone_login);
        AppHost.settle(500);
        type(login, R.id.et_code_bindphone_loginactivity, Session.smsCode(PHONE));
        click(login, R.id.btn_bindphone_login);
        AppHost.settle(1200);
    }

    private static LoginActivity logOutAndReopen() {
        // An empty UserModel leaves the session without a token, just as the logout checked below
        // does.
        MyApplication.getInstance().setUserModel(new UserModel());
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    private static void assertLoggedIn(LoginActivity login, String phone) throws Exception {
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        // users[0] is taken to be the signed-in member, which holds while the test has made only
        // this one member since the reset.
        String token = state().getAsJsonArray("users").get(0).getAsJsonObject().get("token").getAsString();
        assertEquals(token, MyApplication.getInstance().getUserModel().getToken());
        assertEquals(phone, MyApplication.getInstance().getUserModel().getPhone());
    }

    /** A click, then the main looper runs what it posted (ButterKnife takes the next click only after that). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static JsonObject state() throws Exception {
        // Returns the data object of test/state, which holds the users, the devices and the rest
        // of the server's state.
        return new Gson().fromJson(StandInServer.post("test/state"), JsonObject.class).getAsJsonObject("data");
    }
}
