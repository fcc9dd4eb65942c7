/*
 * Checks how the app reacts when the push client broadcasts that a notification was opened. The
 * broadcast's JSON extra carries a type, a content id and a text, and each case asserts which
 * screen starts or what the main screen shows for that type. Further cases cover a push opened
 * with no main screen yet, which must start MainActivity and then the auth screen, and binding the
 * push registration id to a member who logs in after start-up. Each test begins with the host
 * prepared, the server reset, a member signed in and MainActivity.instance cleared.
 */
package com.jalberia.ailv.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.JsonObject;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.Session;
import com.jalberia.ailv.activity.AuthActivity;
import com.jalberia.ailv.activity.LoginActivity;
import com.jalberia.ailv.activity.MainActivity;
import com.jalberia.ailv.activity.WebViewActivity;
import com.jalberia.ailv.models.login.UserModel;

import host.AppHost;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/** Opening a push routes by its type. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private static final String PHONE = "13900000019";

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = AppHost.prepare();
        StandInServer.post("test/reset");
        Session.signIn(PHONE);
        MainActivity.instance = null; // a fresh process: no main screen yet
    }

    /** What the push client broadcasts when the user opens a notification. */
    private void open(int type, int contentId, String content) throws Exception {
        // The payload is nested: the extra's "data" field holds the inner JSON as a string, not as
        // an object.
        JSONObject data = new JSONObject().put("type", type).put("content_id", contentId).put("content", content);
        // setPackage limits delivery to the app's own receivers.
        Intent opened = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName())
                .putExtra(JPushInterface.EXTRA_EXTRA, new JSONObject().put("data", data.toString()).toString());
        app.sendBroadcast(opened);
        AppHost.settle(100);
    }

    @Test
    public void openingAPushRoutesByItsType() throws Exception {
        // Type 3 with no main screen yet starts MainActivity.
        open(3, 0, "欢迎回来");
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // From here a live main screen exists, so later pushes act on it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(300);
        // Type 1 opens a WebViewActivity for the advert whose id is the content_id (2 here),
        // titled with the push text.
        open(1, 2, "邀请好友一起骑");
        Intent advert = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals("https://www.rental.example/api/advert/detail?id=2", advert.getStringExtra("url"));
        assertEquals("邀请好友一起骑", advert.getStringExtra("title"));

        open(2, 0, "请完成认证");
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Types 4 and 5 start nothing; they show the breakdown banner on the main screen, with the
        // fault text for 4 and the low-battery text for 5.
        open(4, 0, "");
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_breakdown_order_layout).getVisibility());
        assertEquals("车辆故障", ((TextView) main.findViewById(R.id.tv_breakdown_order_layout)).getText().toString());
        open(5, 0, "");
        assertEquals("低电量报警", ((TextView) main.findViewById(R.id.tv_breakdown_order_layout)).getText().toString());
    }

    @Test
    public void aTypeTwoPushOpenedWithTheAppNotRunningOpensTheAuthScreenAfterTheMainOne() throws Exception {
        // With no main screen the push first starts MainActivity; creating that activity from the
        // same intent then starts AuthActivity.
        open(2, 0, "请完成认证");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, started).setup();
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // the same push reaching the main screen again, as CLEAR_TOP hands it on
        main.newIntent(started);
        // A second delivery of the same intent through newIntent again starts AuthActivity, so the
        // push is handled there as well as on create.
        assertEquals(AuthActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWhoLogsInAfterTheStartIsBoundToThePushId() throws Exception {
        // Clears the app's user before the push client initialises, so the push id can reach the
        // member only through the login below.
        MyApplication.getInstance().setUserModel(new UserModel());
        JPushInterface.init(app);
        // The wait gives the push client time to obtain its registration id.
        AppHost.settle(800);

        // the user signed in at set-up logs in again by phone and SMS code
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Reuses LoginJobsTest's helpers: type the phone, request an SMS code, then type the code
        // the server issued.
        LoginJobsTest.type(login, R.id.et_phone_loginactivity, PHONE);
        LoginJobsTest.click(login, R.id.btn_sendcode_login);
        AppHost.settle(500);
        LoginJobsTest.type(login, R.id.et_code_loginactivity, Session.smsCode(PHONE));
        LoginJobsTest.click(login, R.id.btn_dologin_login);
        // The long wait covers the login and the push-id upload that follows it.
        AppHost.settle(1200);

        JsonObject state = LoginJobsTest.state();
        // The server's devices map turns the push registration id into a device value; the
        // member's jpush_id must equal that value.
        String device = state.getAsJsonObject("devices").get(JPushInterface.getRegistrationID(app)).getAsString();
        assertEquals(device, state.getAsJsonArray("users").get(0).getAsJsonObject().get("jpush_id").getAsString());
    }
}
