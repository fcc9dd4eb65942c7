/*
 * Exercises the rental cycle from the main screen with a signed-in member: deposit and balance
 * checks, renting by scanned or typed code, switching the car's power over Bluetooth, following
 * its position on the map, fault pushes, and returning the car outside or inside a return point. A
 * simulated Vehicle is put in Bluetooth range with the MAC and key taken from the server's state,
 * and tearDown shuts down whichever vehicle a test attached. The helpers call the server directly
 * to pay deposits, open orders and rent as another rider, and they feed scanner results, pushes
 * and GPS fixes to the app the way Android delivers them.
 */
package com.jalberia.ailv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.map.MapView;
import com.garvatec.ble.toolbox.protocol.CGGattAttributes;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.Session;
import com.jalberia.ailv.activity.AuthActivity;
import com.jalberia.ailv.activity.BreakdownActivity;
import com.jalberia.ailv.activity.MainActivity;
import com.jalberia.ailv.activity.ScanActivity;
import com.jalberia.ailv.activity.WebViewActivity;
import com.jalberia.ailv.fragment.Fragment_OrderDetail;
import com.jalberia.ailv.models.login.UserModel;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import cn.jpush.android.api.JPushInterface;
import host.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.List;

import server.StandInServer;
import vehicle.Vehicle;

/** The rental cycle over Bluetooth, from the main screen with a signed-in user. */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest {
    static final String PHONE = "13800000013";
    Application app;
    UserModel user;
    /**
     * Null until a test calls vehicle(id); replaced when a test moves on to another car.
     */
    Vehicle vehicle;

    @Before
    public void setUp() throws IOException {
        app = AppHost.prepare();
        StandInServer.post("test/reset");
        // Kept for its token, which the server calls need; payDeposit replaces it with a fresh
        // sign-in.
        user = Session.signIn(PHONE);
    }

    @After
    public void tearDown() {
        // Only tests that attached a vehicle have one to shut down.
        if (vehicle != null) {
            vehicle.shutdown();
        }
    }

    /**
     * Every server answer wraps its payload in a data object; this unwraps it.
     */
    static JsonObject data(String answer) {
        return new Gson().fromJson(answer, JsonObject.class).getAsJsonObject("data");
    }

    static JsonObject state() throws IOException {
        return data(StandInServer.post("test/state"));
    }

    /** Puts car id in Bluetooth range: the vehicle with its MAC and the key the server hands out for it. */
    void vehicle(int id) throws IOException {
        // Car id n is read from element n-1 of car_keys; the key arrives as Base64 without line
        // wraps and is decoded to raw bytes before the vehicle is attached.
        JsonObject car = state().getAsJsonArray("car_keys").get(id - 1).getAsJsonObject();
        vehicle = new Vehicle(car.get("mac").getAsString(), Base64.decode(car.get("key").getAsString(), Base64.NO_WRAP)).attach();
    }

    /** The deposit, paid the way the WeChat Pay notice tells the server; the app's session is signed in again. */
    void payDeposit() throws IOException {
        // The deposit order is created with the member's token; posting its prepay id to
        // notify/pay marks it paid, as a payment notice would.
        String prepayId = data(StandInServer.post("weixin/getPayByBond", "token", user.getToken())).get("prepayid").getAsString();
        StandInServer.post("notify/pay", "prepay_id", prepayId);
        // Signing in again refreshes the session, so the app sees the paid deposit.
        user = Session.signIn(PHONE);
    }

    /** A ride on car id opened at the server (the app was closed), then the app started again. */
    ActivityController<MainActivity> rideOpenedThenAppStarted(int id) throws Exception {
        // The steps run in order: deposit paid, car in range, order opened at the server, and only
        // then is MainActivity built, so it starts with a ride already in progress.
        payDeposit();
        vehicle(id);
        StandInServer.post("order/add", "token", user.getToken(), "car_id", String.valueOf(id));
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // 1.5 s lets the app load the open order and reach the car.
        AppHost.settle(1500);
        return main;
    }

    /** Another rider rents car id at the server, which sends the car's position on MQTT. */
    static void otherRiderRents(int id) throws IOException {
        // A second member, separate from PHONE, logs in by SMS code, pays the deposit and opens an
        // order on car id.
        String phone = "13900000013";
        StandInServer.post("login/sendMsg", "phone", phone);
        String token = data(StandInServer.post("login/loginAction", "phone", phone, "yzm", Session.smsCode(phone))).get("token").getAsString();
        StandInServer.post("notify/pay", "prepay_id", data(StandInServer.post("weixin/getPayByBond", "token", token)).get("prepayid").getAsString());
        StandInServer.post("order/add", "token", token, "car_id", String.valueOf(id));
    }

    /** The push service tells the app that the rider opened a push of this type (4 fault, 5 low battery) about car 8. */
    void pushOpened(int type) throws InterruptedException {
        Intent push = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        // The extra nests the data JSON as an escaped string; content_id is fixed at 8, so each of
        // these pushes concerns car 8.
        push.putExtra(JPushInterface.EXTRA_EXTRA, "{\"data\":\"{\\\"type\\\":" + type + ",\\\"content_id\\\":8,\\\"content\\\":\\\"\\\"}\"}");
        app.sendBroadcast(push.setPackage(app.getPackageName()));
        AppHost.settle(100);
    }

    static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    static MaterialDialog latestDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Runs ScanActivity from the main screen's scan intent and returns its result intent. When
     * typed is non-null, the code goes through the manual entry field; otherwise scanned is
     * delivered as a decoded QR result. Either way the activity must finish, and if it does not,
     * the latest toast becomes the failure message.
     */
    static Intent scanResult(Intent scanIntent, String typed, String scanned) throws InterruptedException {
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        if (typed != null) {
            scan.findViewById(R.id.tv_inptcode_scanactivity).performClick();
            AppHost.settle(100);
            ((EditText) scan.findViewById(R.id.et_code_scanactivity)).setText(typed);
            scan.findViewById(R.id.btn_submit_scanactivity).performClick();
        } else {
            // the decoder's answer, handed to the scanner view as its decoder thread does
            Handler decoded = ReflectionHelpers.getField(((DecoratedBarcodeView) scan.findViewById(R.id.zxing_barcode_scanner)).getBarcodeView(), "resultHandler");
            Message.obtain(decoded, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                    new BarcodeResult(new Result(scanned, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        }
        AppHost.settle(500);
        assertTrue(ShadowToast.getTextOfLatestToast(), scan.isFinishing());
        return shadowOf(scan).getResultIntent();
    }

    @Test
    public void depositMissingSendsToAuthAndNegativeBalanceToTopUp() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(300);

        // Without a deposit, the bottom button shows a dialog instead of scanning; its positive
        // button leads to AuthActivity.
        main.findViewById(R.id.tv_btn_bootom).performClick();
        assertEquals("您还未缴纳押金", latestDialog().getContentView().getText().toString());
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(AuthActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        payDeposit();
        // test/member sets the balance to -3 directly; signing in again lets the app see it before
        // the button is pressed.
        StandInServer.post("test/member", "id", String.valueOf(user.getId()), "balance", "-3");
        user = Session.signIn(PHONE);
        AppHost.settle(100);
        main.findViewById(R.id.tv_btn_bootom).performClick();
        assertEquals("您的余额不足", latestDialog().getContentView().getText().toString());
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(500);
        Intent topUp = shadowOf(main).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), topUp.getComponent().getClassName());
        // The top-up opens WebViewActivity with an html extra rather than a url; only a mention of
        // alipay in that html is checked.
        assertTrue(topUp.getStringExtra("html").contains("alipay"));
    }

    @Test
    public void scannedOrTypedCodeRentsTheCarOverBluetoothAndPowersItOn() throws Exception {
        // Deposit paid and car 1 in range before the main screen starts.
        payDeposit();
        vehicle(1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(300);

        main.findViewById(R.id.tv_btn_bootom).performClick();
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        // An empty manual entry shows a toast and keeps the scanner open.
        ScanActivity empty = Robolectric.buildActivity(ScanActivity.class, scanIntent).setup().get();
        empty.findViewById(R.id.tv_inptcode_scanactivity).performClick();
        AppHost.settle(100);
        empty.findViewById(R.id.btn_submit_scanactivity).performClick();
        assertEquals("请输入车辆编码", ShadowToast.getTextOfLatestToast());
        assertFalse(empty.isFinishing());

        // The typed code is lower case and the scanned text adds a URL after a space; both must
        // give the same key, and the scan yields the upper-case sn SC1001 and the car's MAC.
        Intent typed = scanResult(scanIntent, "sc1001", null);
        Intent scanned = scanResult(scanIntent, null, "sc1001 https://scan.example/c");
        assertEquals("SC1001", scanned.getStringExtra("sn"));
        assertEquals(vehicle.mac, scanned.getStringExtra("macaddress"));
        assertEquals(typed.getStringExtra("key"), scanned.getStringExtra("key"));

        // The main screen gets the scan result and must authenticate with the car and power it on;
        // 3 s covers the Bluetooth exchange.
        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, scanned);
        AppHost.settle(3000);

        assertTrue(vehicle.authenticated);
        assertTrue(vehicle.powered);
        assertEquals("关闭电驴", text(main, R.id.tv_btn_bootom));
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_order).getVisibility());
        // The order at the server is on car 1 with state 0, the value an open ride keeps until the
        // return sets it to 1.
        JsonObject order = state().getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals(1, order.get("car_id").getAsInt());
        assertEquals(0, order.get("state").getAsInt());

        // 还车 and the advert icon each have their own place in the top bar
        AppHost.tap(main.findViewById(R.id.top_edit));
        assertEquals("请问您确定要还车么", latestDialog().getContentView().getText().toString());
    }

    @Test
    public void ridingSwitchesPowerFollowsTheCarAndOpensItsFault() throws Exception {
        // Car 8 with a ride opened before the app started; the main screen resumes it, showing 还车
        // in the top bar and the ride's time and fee.
        MainActivity main = rideOpenedThenAppStarted(8).get();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_order).getVisibility());
        assertEquals("还车", text(main, R.id.top_edit));
        assertEquals("1.0", text(main, R.id.tv_time_carstatus_layout));
        assertEquals("0.5", text(main, R.id.tv_fee_carstatus_layout));

        // The first press powers the car on with no dialog; the second asks for confirmation
        // before powering off.
        main.findViewById(R.id.tv_btn_bootom).performClick();
        AppHost.settle(1500);
        assertTrue(vehicle.powered);
        assertEquals("关闭电驴", text(main, R.id.tv_btn_bootom));
        main.findViewById(R.id.tv_btn_bootom).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(1500);
        assertFalse(vehicle.powered);
        assertEquals("启动电驴", text(main, R.id.tv_btn_bootom));

        // Car 8 is moved at the server; after the wait exactly one marker must lie in a box
        // reaching 0.0001 degrees each way around the new position.
        StandInServer.post("test/car", "id", "8", "baidu_lat", "30.2900", "baidu_lng", "120.1700");
        AppHost.settle(1000);
        MapView map = main.findViewById(R.id.bmapView);
        LatLngBounds moved = new LatLngBounds.Builder().include(new LatLng(30.2899, 120.1699)).include(new LatLng(30.2901, 120.1701)).build();
        assertEquals(1, map.getMap().getMarkersInBounds(moved).size());

        // Type 5 shows the low-battery banner, then type 4 replaces its text with the fault; the
        // banner's detail link opens BreakdownActivity for car SC1008.
        pushOpened(5);
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_breakdown_order_layout).getVisibility());
        assertEquals("低电量报警", text(main, R.id.tv_breakdown_order_layout));
        pushOpened(4);
        assertEquals("车辆故障", text(main, R.id.tv_breakdown_order_layout));
        main.findViewById(R.id.tv_breakdowndetail_order_layout).performClick();
        Intent fault = shadowOf(main).getNextStartedActivity();
        BreakdownActivity breakdown = Robolectric.buildActivity(BreakdownActivity.class, fault).setup().get();
        AppHost.settle(500);
        assertEquals("控制器通讯故障", ((TextView) breakdown.findViewById(R.id.tv_content_breakdown)).getText().toString());
        assertEquals("车辆编号：SC1008", ((TextView) breakdown.findViewById(R.id.tv_sn_breakdown)).getText().toString());
    }

    @Test
    public void returnIsRefusedOutsideAReturnPointAndClosesTheOrderInsideOne() throws Exception {
        ActivityController<MainActivity> controller = rideOpenedThenAppStarted(1);
        MainActivity main = controller.get();
        // Marked as on, so the test can check that a refused return does not power the car off.
        vehicle.powered = true; // still on from the ride

        main.findViewById(R.id.top_edit).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(500);
        // The GPS fix from prepare lies outside the return point, so the return is refused and the
        // car stays powered.
        assertEquals("车辆未位于还车点范围中，无法还车", latestDialog().getContentView().getText().toString());
        assertTrue(vehicle.powered);

        walkIntoTheReturnPoint(main);
        main.findViewById(R.id.top_edit).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        // Inside the return point the app powers the car off, the order closes with state 1, the
        // order summary opens and the bottom button goes back to 扫码用车.
        AppHost.settle(2500);

        assertFalse(vehicle.powered);
        JsonObject order = state().getAsJsonArray("orders").get(0).getAsJsonObject();
        assertEquals(1, order.get("state").getAsInt());
        Fragment_OrderDetail summary = (Fragment_OrderDetail) main.getSupportFragmentManager().findFragmentByTag(Fragment_OrderDetail.class.getSimpleName());
        assertEquals(order.get("code").getAsString(), ((TextView) summary.getView().findViewById(R.id.tv_ordercode_orderdetail)).getText().toString());
        assertEquals("扫码用车", text(main, R.id.tv_btn_bootom));

        // The return also posts notification id 0; delivering its content intent as a new intent
        // must open a second order summary on top of the first.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("还车成功通知", shadowOf(notification).getContentText().toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        controller.newIntent(opened);
        AppHost.settle(500);
        List<Fragment> fragments = main.getSupportFragmentManager().getFragments();
        // The newest fragment is the last in the manager's list, and it must be a different
        // instance from the summary shown at the return.
        Fragment_OrderDetail fromNotice = (Fragment_OrderDetail) fragments.get(fragments.size() - 1);
        assertTrue(fromNotice != summary);
        assertEquals(order.get("code").getAsString(), ((TextView) fromNotice.getView().findViewById(R.id.tv_ordercode_orderdetail)).getText().toString());

        // the next ride, while the app still follows car positions; the return turned Bluetooth off
        vehicle.shutdown();
        vehicle(2);
        StandInServer.post("test/member", "id", String.valueOf(user.getId()), "balance", "10");
        main.findViewById(R.id.tv_btn_bootom).performClick();
        // Bluetooth is off after the return, so the button first asks to enable it; the scan
        // starts only once the adapter is on and that result comes back OK.
        Intent enable = shadowOf(main).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        BluetoothAdapter.getDefaultAdapter().enable();
        shadowOf(main).receiveResult(enable, Activity.RESULT_OK, null);
        Intent scanIntent = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(scanIntent, Activity.RESULT_OK, scanResult(scanIntent, "sc1002", null));
        // Another member rents car 3 while this rent is in progress, so the server sends that
        // car's position as the new ride connects.
        otherRiderRents(3);
        AppHost.settle(3000);
        assertTrue(vehicle.powered);
        // Index 2 is this ride on car 2: the other rider's order on car 3 was posted before the
        // app's order reached the server during the wait.
        assertEquals(2, state().getAsJsonArray("orders").get(2).getAsJsonObject().get("car_id").getAsInt());
    }

    /** The rider walks into the 文三路 return point and locates the phone again. */
    void walkIntoTheReturnPoint(MainActivity main) throws InterruptedException {
        // A fix at 30.2810, 120.1630 stamped with the current time; the location button makes the
        // app locate again and pick it up.
        Location inside = new Location(LocationManager.GPS_PROVIDER);
        inside.setLatitude(30.2810);
        inside.setLongitude(120.1630);
        inside.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(inside);
        main.findViewById(R.id.img_location_bottom).performClick();
        AppHost.settle(300);
    }

    @Test
    public void aReturnTheCarRefusesToPowerOffLeavesTheOrderOpen() throws Exception {
        MainActivity main = rideOpenedThenAppStarted(1).get();
        vehicle.powered = true;
        // Each write to the key-function characteristic is answered with a notification that
        // echoes the first written byte and then sends fixed bytes; given that answer, the app
        // must report that powering off failed.
        vehicle.onWrite(CGGattAttributes.SPIRIT_KEYFUNC, written -> vehicle.notify(CGGattAttributes.SPIRIT_KEYFUNC, new byte[]{written[0], 1, 0, 80}));
        walkIntoTheReturnPoint(main);
        main.findViewById(R.id.top_edit).performClick();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(2500);

        assertEquals("电动车关闭失败，请您再次尝试关闭电动车后再进行还车操作", latestDialog().getContentView().getText().toString());
        // The order stays open with state 0, and the car stays on.
        assertEquals(0, state().getAsJsonArray("orders").get(0).getAsJsonObject().get("state").getAsInt());
        assertTrue(vehicle.powered);
    }

    @Test
    public void reopeningTheAppDuringARideResumesIt() throws Exception {
        MainActivity main = rideOpenedThenAppStarted(1).get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_order).getVisibility());
        assertEquals("启动电驴", text(main, R.id.tv_btn_bootom));
        // The app's current device has the car's MAC and GPS listeners are registered, so resuming
        // restores both the Bluetooth link and location tracking.
        assertEquals(vehicle.mac, MyApplication.getInstance().getCurrentRkCCUDevice().getMacAddress());
        assertFalse(shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty());
        main.findViewById(R.id.tv_btn_bootom).performClick();
        AppHost.settle(1500);
        assertTrue(vehicle.powered);
    }
}
