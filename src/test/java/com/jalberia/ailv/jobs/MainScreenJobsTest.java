/*
 * Exercises MainActivity's map screen for a signed-in user against StandInServer. It covers car
 * markers near the located centre, fetched again once the centre moves far enough, and cards
 * opened by tapping car or return-point markers. Return areas are checked as filled paths or
 * circles, along with a reservation's countdown, restore and cancel, and the drawer's screens. It
 * also covers the tutorial and advert dialogs, the location and GPS exits, and the double back
 * press. Helpers open the activity, find Baidu map markers by title prefix, send taps as touch
 * events at projected screen points, and read car state from the server.
 */
package com.jalberia.ailv.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.Session;
import com.jalberia.ailv.activity.MainActivity;
import com.jalberia.ailv.activity.WebViewActivity;
import com.jalberia.ailv.models.login.UserModel;

import host.AppHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;

import server.StandInServer;

/** The main screen (map, cars, return points, reservation, drawer), from the app's start logged in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.LEGACY) // the map's drawing is read back from the canvas
public class MainScreenJobsTest {
    /**
     * Bounds from (0,0) to (89,179) cover every test position near latitude 30, longitude 120, so
     * getMarkersInBounds returns all placed markers.
     */
    private static final LatLngBounds EVERYWHERE = new LatLngBounds.Builder().include(new LatLng(0, 0)).include(new LatLng(89, 179)).build();

    /**
     * user comes from setUp; the other three fields are replaced by each open() call, so after
     * reopening they refer to the new activity and its map.
     */
    private UserModel user;
    private MainActivity main;
    private MapView mapView;
    private BaiduMap map;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        StandInServer.post("test/reset");
        // The user is kept for its token and id, which later steps send to or compare with server
        // state.
        user = Session.signIn("13800000012");
    }

    private MainActivity open() throws Exception {
        // visible() attaches the window so views get real sizes; projection, touches and drawMap
        // all depend on the map view's width and height.
        main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        mapView = main.findViewById(R.id.bmapView);
        map = mapView.getMap();
        AppHost.settle(800);
        return main;
    }

    /**
     * Markers without a title are skipped before the prefix test, so route marks or other untitled
     * overlays never count.
     */
    private List<Marker> markers(String titlePrefix) {
        List<Marker> found = new ArrayList<>();
        for (Marker marker : map.getMarkersInBounds(EVERYWHERE)) {
            if (marker.getTitle() != null && marker.getTitle().startsWith(titlePrefix)) {
                found.add(marker);
            }
        }
        return found;
    }

    /**
     * Narrows by prefix, then requires an exact title match; null means no such marker, which is
     * how a removed car is detected.
     */
    private Marker marker(String title) {
        for (Marker marker : markers(title)) {
            if (marker.getTitle().equals(title)) {
                return marker;
            }
        }
        return null;
    }

    /**
     * A down at the start point and an up 50 ms later at the end point, with no move events
     * between: equal points act as a tap, different ones as a drag. Assertions run only after the
     * settle.
     */
    private void touch(float fromX, float fromY, float toX, float toY) throws Exception {
        long t = SystemClock.uptimeMillis();
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        mapView.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, toX, toY, 0));
        AppHost.settle(600);
    }

    /**
     * Converts the place to map pixels at the current zoom and taps there, so the tap lands on the
     * marker sitting at that position.
     */
    private void tap(LatLng place) throws Exception {
        Point point = map.getProjection().toScreenLocation(place);
        touch(point.x, point.y, point.x, point.y);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return main.findViewById(id).isShown();
    }

    private void click(int id) throws Exception {
        main.findViewById(id).performClick();
        AppHost.settle(600);
    }

    private Fragment shownFragment(String tag) {
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Car ids are 1-based and the server's cars array is 0-based, so car(3) reads element 2; this
     * relies on the state listing cars in id order.
     */
    private static JsonObject car(int id) throws Exception {
        return new Gson().fromJson(StandInServer.post("test/state"), JsonObject.class).getAsJsonObject("data")
                .getAsJsonArray("cars").get(id - 1).getAsJsonObject();
    }

    /** What the map draws: the fill colours of its areas (paths) and the centres of its circles. */
    private ShadowLegacyCanvas drawMap() {
        // The bitmap matches the map view's size; in legacy graphics mode the shadow canvas keeps
        // a history of the paths and circles drawn onto it.
        Canvas canvas = new Canvas(Bitmap.createBitmap(mapView.getWidth(), mapView.getHeight(), Bitmap.Config.ARGB_8888));
        mapView.draw(canvas);
        return Shadow.extract(canvas);
    }

    @Test
    public void myLocationAndNearCarsAskedAgainWhenTheCentreMovesFarEnough() throws Exception {
        open();
        // Both the located position and the initial map centre sit at 30.2800, 120.1620 when the
        // screen opens.
        assertEquals(30.2800, map.getLocationData().latitude, 1e-9);
        assertEquals(120.1620, map.getMapStatus().target.longitude, 1e-9);
        // Eight cars are within reach at the start; car markers are titled with their code, which
        // starts with SC.
        assertEquals(8, markers("SC").size());

        // a car leaves; a short drag (under 0.0025°) does not ask again, a second one that adds up past it does
        StandInServer.post("test/car", "id", "1", "baidu_lat", "30.50", "baidu_lng", "120.50");
        float x = mapView.getWidth() / 2f;
        // Pixels per 0.0015° of latitude at the current zoom; screen y grows downward, so the
        // southern point's y minus the northern point's y is positive.
        float pixels = map.getProjection().toScreenLocation(new LatLng(30.2800, 120.1620)).y
                - map.getProjection().toScreenLocation(new LatLng(30.2815, 120.1620)).y;
        // Dragging down by that many pixels moves the centre about 0.0015° north, under the
        // 0.0025° threshold, so the map still shows eight cars.
        touch(x, 100, x, 100 + pixels);
        assertEquals(8, markers("SC").size());
        // A second equal drag brings the total to 0.0030° (30.2800 to 30.2830), past the
        // threshold, so cars are fetched again and SC1001, now far off, drops out.
        touch(x, 100, x, 100 + pixels);
        assertEquals(30.2830, map.getMapStatus().target.latitude, 1e-4);
        assertEquals(7, markers("SC").size());
        assertNull(marker("SC1001"));
    }

    @Test
    public void tapACarShowsItsCardAndTheWalkingRoute() throws Exception {
        // Car 2's address is cleared on the server, so its card must fall back on reverse
        // geocoding when it is tapped later.
        StandInServer.post("test/car", "id", "2", "address", "");
        open();
        // Counting every marker before the tap lets the walking route's two extra marks be
        // measured as a difference.
        int before = map.getMarkersInBounds(EVERYWHERE).size();
        Marker car = marker("SC1001");
        tap(car.getPosition());
        assertTrue(shown(R.id.layout_appointment));
        assertEquals("SC1001", text(R.id.tv_code_appointment_layout));
        assertEquals("文三路 10 号附近", text(R.id.tv_caraddress_appointment_layout));
        assertEquals("100%", text(R.id.tv_battery_appointment_layout));
        assertEquals("50", text(R.id.tv_distance_forecast_appointment_layout));
        // The card shows the straight-line distance from the located position to the car,
        // truncated to whole metres by the int cast.
        assertEquals(String.valueOf((int) DistanceUtil.getDistance(new LatLng(30.2800, 120.1620), car.getPosition())),
                text(R.id.tv_distance_appointment_layout));
        // the walking route: a line and its start and end marks
        assertEquals(before + 2, map.getMarkersInBounds(EVERYWHERE).size());

        // a car without an address gets the reverse-geocoded one
        tap(marker("SC1002").getPosition());
        assertEquals("SC1002", text(R.id.tv_code_appointment_layout));
        // The fallback text gives the car's longitude, then its latitude, each with five decimals.
        assertEquals("东经120.16400，北纬30.27850", text(R.id.tv_caraddress_appointment_layout));
        assertEquals("80%", text(R.id.tv_battery_appointment_layout));
    }

    @Test
    public void returnPointsTheirCardAndArea() throws Exception {
        open();
        // Switching to return points clears the car markers and shows four markers titled park:
        // plus their id.
        click(R.id.img_park_bottom);
        assertEquals(0, markers("SC").size());
        assertEquals(4, markers("park:").size());

        tap(marker("park:1").getPosition());
        assertTrue(shown(R.id.layout_parkpoint));
        assertEquals("文三路还车点", text(R.id.tv_name_parkpoint_layout));
        assertEquals("文三路 20 号", text(R.id.tv_address_parkpoint_layout));
        // The expected distance is rounded to whole metres by %.0f, unlike the car card's
        // truncation.
        assertEquals(String.format("距离%.0f米", DistanceUtil.getDistance(new LatLng(30.2800, 120.1620), new LatLng(30.281, 120.163))),
                text(R.id.tv_distance_parkpoint_layout));
        // Return point 1 draws exactly one path in the area fill colour.
        assertEquals(1, areas(drawMap()));

        tap(marker("park:2").getPosition());
        assertEquals("学院路还车点", text(R.id.tv_name_parkpoint_layout));
        ShadowLegacyCanvas drawn = drawMap();
        // Return point 2 draws no filled path; instead a circle must be drawn whose centre,
        // rounded to pixels, matches the projected point 30.277, 120.16.
        assertEquals(0, areas(drawn));
        boolean circle = false;
        Point centre = map.getProjection().toScreenLocation(new LatLng(30.277, 120.16));
        for (int i = 0; i < drawn.getCirclePaintHistoryCount(); i++) {
            circle |= Math.round(drawn.getDrawnCircle(i).centerX) == centre.x && Math.round(drawn.getDrawnCircle(i).centerY) == centre.y;
        }
        assertTrue(circle);

        // a tap on the map away from the markers closes the card
        touch(5, 5, 5, 5);
        assertFalse(shown(R.id.layout_parkpoint));
    }

    /**
     * Counts drawn paths whose paint colour is exactly 0xAAFFFF00; paths in any other colour are
     * not counted as areas.
     */
    private static int areas(ShadowLegacyCanvas drawn) {
        int count = 0;
        for (int i = 0; i < drawn.getPathPaintHistoryCount(); i++) {
            count += drawn.getDrawnPathPaint(i).getColor() == 0xAAFFFF00 ? 1 : 0;
        }
        return count;
    }

    @Test
    public void reserveACarCountDownResumeAndCancel() throws Exception {
        // deposit-free through Zhima credit, as the server learns it from the credit page
        String page = new Gson().fromJson(StandInServer.post("member/zmxyAuthUrl", "token", user.getToken(),
                "realname", "张三", "idcard", "33010219900101123X"), JsonObject.class).get("data").getAsString();
        // The auth id is the text after "id=" in the returned page address (+3 skips those three
        // characters). Posting it to the notify endpoint makes the member deposit-free before the
        // screen opens.
        StandInServer.post("notify/zmxy", "auth_id", page.substring(page.indexOf("id=") + 3));
        open();
        tap(marker("SC1003").getPosition());
        click(R.id.btn_appoint_appointment_layout);
        assertEquals("取消预约", text(R.id.btn_appoint_appointment_layout));
        // A fresh reservation shows 15:00; after idling the main looper for 61 seconds it shows
        // 13:59, so the display is minutes:seconds counted down per elapsed second.
        assertEquals("15:00", text(R.id.tv_expire_appointment_layout));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals("13:59", text(R.id.tv_expire_appointment_layout));
        // The server records the reserving member on the car itself.
        assertEquals(user.getId(), car(3).get("appoint_member_id").getAsInt());

        // the app opened again: the running reservation is shown again
        open();
        assertTrue(shown(R.id.layout_appointment));
        assertEquals("SC1003", text(R.id.tv_code_appointment_layout));
        // The restored countdown is only checked by its 14: prefix.
        assertTrue(text(R.id.tv_expire_appointment_layout).startsWith("14:"));

        click(R.id.btn_appoint_appointment_layout);
        // Cancelling asks for confirmation; only the positive button releases the car, after which
        // car 3's appoint_member_id on the server is 0.
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        AppHost.settle(600);
        assertFalse(shown(R.id.layout_appointment));
        assertEquals(0, car(3).get("appoint_member_id").getAsInt());

        // reserved again and left to run out
        tap(marker("SC1003").getPosition());
        click(R.id.btn_appoint_appointment_layout);
        // Idling a full 15 minutes runs the new reservation out; the app then shows the expiry
        // dialog and hides the card.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
        assertEquals("您的预约已超时，如有需要，请重新预约", ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertFalse(shown(R.id.layout_appointment));
    }

    @Test
    public void drawerOpensProfileWalletHistoryHelpAndAbout() throws Exception {
        open();
        // The top-left button opens the drawer, whose header shows the member's nickname and the
        // authe_state_0 text.
        click(R.id.top_back);
        assertEquals(user.getNickname(), text(R.id.tv_nickname_drawer));
        assertEquals(main.getString(R.string.authe_state_0), text(R.id.tv_state_drawer));
        int[] rows = {R.id.img_avater, R.id.ll_wallet_drawer, R.id.ll_history_drawer, R.id.ll_help_drawer, R.id.ll_about_drawer};
        String[] screens = {"Fragment_UserInfo", "Fragment_Wallet", "Fragment_History", "Fragment_Help", "Fragment_About"};
        int[] titles = {R.string.userinfo_title, R.string.drawer_wallet_lbl, R.string.drawer_history_lbl, R.string.drawer_help_lbl, R.string.drawer_about_lbl};
        // The three arrays are read in parallel. Each row click must bring up the fragment tagged
        // with that name, resumed and showing its title. A back press must then remove it and
        // leave the map visible.
        for (int i = 0; i < rows.length; i++) {
            click(rows[i]);
            Fragment screen = shownFragment(screens[i]);
            assertTrue(screens[i], screen != null && screen.isResumed());
            assertEquals(main.getString(titles[i]), ((TextView) screen.getView().findViewById(R.id.top_title)).getText().toString());
            main.onBackPressed();
            AppHost.settle(300);
            assertNull(shownFragment(screens[i]));
            assertTrue(shown(R.id.bmapView));
        }
    }

    @Test
    public void tutorialOnFirstLaunchAndFromTheDrawerAndInviteShare() throws Exception {
        open();
        // On the first start the tutorial dialog fragment is already showing without any click.
        DialogFragment tutorial = (DialogFragment) shownFragment("Tutorial_DialogFragment");
        tutorial.getDialog().findViewById(R.id.img_close_tutorial).performClick();
        AppHost.settle(300);
        assertNull(shownFragment("Tutorial_DialogFragment"));

        // the next start of the app shows it no more; the drawer shows it again
        MyApplication.getInstance().onCreate();
        open();
        assertNull(shownFragment("Tutorial_DialogFragment"));
        click(R.id.ll_tutorial_drawer);
        assertNotNull(shownFragment("Tutorial_DialogFragment"));

        click(R.id.ll_invite_drawer);
        // The invite row opens a share list as an AlertDialog; item 0 sends ACTION_SEND to one
        // fixed package, with an invite address ending in the member's id.
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("分享到", board.getTitle().toString());
        board.clickOnItem(0);
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals("邀请好友", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).endsWith("/api/voucher/inviteRegister?id=" + user.getId()));
    }

    @Test
    public void advertDialogThenItsPageThenItsCouponShare() throws Exception {
        open();
        assertTrue(shown(R.id.top_advert));
        click(R.id.top_advert);
        DialogFragment adverts = (DialogFragment) shownFragment("Advert_DialogFragment");
        // The pager lives in the dialog's own window, so it is found through getDialog() rather
        // than the activity.
        View pager = adverts.getDialog().findViewById(R.id.vp_advert_layout);
        // Pages carry their index as view tag, so tag 0 finds the first advert image.
        ImageView first = pager.findViewWithTag(0);
        assertTrue(pager.getWidth() > main.getWindow().getDecorView().getWidth() / 2);
        assertNotNull(first.getDrawable()); // the server's image
        // Tapping the image starts WebViewActivity with the advert's title and url as extras,
        // which are then fed into a built WebViewActivity.
        AppHost.tap(first);
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals("新用户首骑立减", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").endsWith("/api/advert/detail?id=1"));

        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        WebView view = web.findViewById(R.id.webview);
        assertEquals(page.getStringExtra("url"), shadowOf(view).getLastLoadedUrl());
        // The coupon button makes the WebView load the share page for the same advert id and hides
        // itself.
        web.findViewById(R.id.btn_coupon_webview).performClick();
        assertTrue(shadowOf(view).getLastLoadedUrl().endsWith("/api/voucher/shareVoucher?id=1"));
        assertFalse(web.findViewById(R.id.btn_coupon_webview).isShown());
    }

    @Test
    public void locationRefusedOrGpsOffEndTheScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With both location permissions denied, the screen requests them on open; answering with
        // one DENIED per requested permission makes it finish.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        open();
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(main.isFinishing());

        // The host is prepared again before the second case, then only the GPS provider is
        // switched off, so the screen opens with its GPS dialog.
        AppHost.prepare();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        open();
        MaterialDialog ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("您必须打开GPS后才能继续使用", ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // back from the settings with the GPS still off: asked again
        shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        AppHost.settle(300);
        ask = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws Exception {
        open();
        // The first back press only shows a toast; the second follows with no clock advance, well
        // within the two-second window, so the screen finishes.
        main.onBackPressed();
        assertEquals("再按一次以退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
