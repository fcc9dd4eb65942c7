/*
 * Checks an order's detail page and the ride history against rides made at StandInServer. setUp
 * signs a member in, pays a deposit through a WeChat trade and its notice, and sets a balance of
 * 100 before any ride. ride() makes a whole ride: it adds the order, has the app trace and gather
 * while simulated GPS fixes arrive, moves the server clock by the ride's minutes and returns the
 * car. The tests then open MainActivity and compare what its fragments show with the orders in the
 * server's state.
 */
package com.jalberia.ailv.jobs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.Session;
import com.jalberia.ailv.activity.MainActivity;
import com.jalberia.ailv.fragment.Fragment_OrderDetail;
import com.jalberia.ailv.fragment.Fragment__OrderDetailConsume;
import com.jalberia.ailv.models.login.UserModel;

import host.AppHost;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/** An order's detail (costs, track, breakdown) and the ride history. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    private UserModel user;

    @Before
    public void setUp() throws Exception {
        AppHost.prepare();
        StandInServer.post("test/reset");
        user = Session.signIn("13900000015");
        // The WeChat deposit trade is paid by posting its prepayid to notify/pay under the name
        // prepay_id.
        String prepayId = data(StandInServer.post("weixin/getPayByBond", "token", user.getToken())).getAsJsonObject().get("prepayid").getAsString();
        StandInServer.post("notify/pay", "prepay_id", prepayId);
        StandInServer.post("test/member", "id", String.valueOf(user.getId()), "balance", "100");
    }

    /** A ride on car 3 of the given minutes, returned at the server; the app traces the car while it lasts. */
    private int ride(int minutes, int fixes) throws Exception {
        // The order is added first, and startTrace with car code SC1003 and startGather run before
        // any fix is simulated, so the app is gathering when the fixes arrive.
        int orderId = data(StandInServer.post("order/add", "token", user.getToken(), "car_id", "3")).getAsJsonObject().get("id").getAsInt();
        MyApplication.getInstance().startTrace("SC1003");
        MyApplication.getInstance().startGather();
        LocationManager locations = (LocationManager) MyApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        for (int i = 1; i <= fixes; i++) {
            Location here = new Location(LocationManager.GPS_PROVIDER);
            // Fix i lies i × 0.0002 degrees north of 30.2800 at a fixed longitude; for example,
            // fix 24 is at 30.2848.
            here.setLatitude(30.2800 + i * 0.0002);
            here.setLongitude(120.1620);
            here.setTime(System.currentTimeMillis());
            shadowOf(locations).simulateLocation(here);
        }
        // After the fixes settle, the server clock moves on by the ride's minutes, so the order
        // has lasted that long when the car is returned.
        AppHost.settle(50);
        StandInServer.post("test/clock", "minutes", String.valueOf(minutes));
        StandInServer.post("order/returnCar", "token", user.getToken(), "order_id", String.valueOf(orderId));
        MyApplication.getInstance().stopTrace();
        return orderId;
    }

    @Test
    public void orderDetailShowsCostsTrackAndBreakdown() throws Exception {
        // a free ride: its time is charged and offered back
        String freeUntil = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + 60 * 60000L));
        // Free riding lasts an hour from now, so the 12-minute ride falls inside it.
        StandInServer.post("test/member", "id", String.valueOf(user.getId()), "mf_time", freeUntil);
        int orderId = ride(12, 24);
        JsonObject order = state().getAsJsonArray("orders").get(0).getAsJsonObject();

        // the return-success notification opens the order
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // A new intent carrying the order id under orderid makes MainActivity show
        // Fragment_OrderDetail.
        controller.newIntent(new Intent().putExtra("orderid", orderId));
        AppHost.settle(800);
        MainActivity main = controller.get();
        Fragment detail = main.getSupportFragmentManager().findFragmentByTag(Fragment_OrderDetail.class.getSimpleName());
        assertEquals(order.get("code").getAsString(), text(detail, R.id.tv_ordercode_orderdetail));
        assertEquals("SC1003", text(detail, R.id.tv_carcode_orderdetail));
        // The price is ¥0.00 because the free time covers the whole charge.
        assertEquals("¥0.00", text(detail, R.id.tv_price_orderdetail));

        // the track of 25 fixes (two pages) runs from the first fix to the last, start and end marked
        BaiduMap map = ((com.baidu.mapapi.map.MapView) detail.getView().findViewById(R.id.mapview_orderdetail)).getMap();
        // Markers are searched in a box from 29,119 to 31,121 that holds every fix, and only the
        // start and end markers are expected.
        List<Marker> markers = map.getMarkersInBounds(new LatLngBounds.Builder().include(new LatLng(29, 119)).include(new LatLng(31, 121)).build());
        assertEquals(2, markers.size());
        assertEquals(30.2800, markers.get(0).getPosition().latitude, 1e-6);
        assertEquals(30.2800 + 24 * 0.0002, markers.get(1).getPosition().latitude, 1e-6);
        // The map centres on the midpoint of the two markers: (30.2800 + 30.2848) / 2 = 30.2824.
        assertEquals(30.2800 + 12 * 0.0002, map.getMapStatus().target.latitude, 1e-6);

        detail.getView().findViewById(R.id.tv_detail_orderdetail).performClick();
        AppHost.settle(300);
        Fragment consume = main.getSupportFragmentManager().findFragmentByTag(Fragment__OrderDetailConsume.class.getSimpleName());
        assertEquals("¥0.00", text(consume, R.id.tv_totalmoney_orderdetail_consume));
        // Twelve minutes cost ¥6.00, and the same ¥6.00 is offered back, which leaves the ¥0.00
        // total.
        assertEquals("租借时长（12分钟）", text(consume, R.id.tv_time_orderdetail_consume));
        assertEquals("¥6.00", text(consume, R.id.tv_timemoney_orderdetail_consume));
        assertEquals("¥6.00", text(consume, R.id.tv_rentmoney_orderdetail_consume));
        assertEquals("¥6.00", text(consume, R.id.tv_offermoney_orderdetail_consume));
    }

    @Test
    public void historyListsRidesNewestFirstPageByPageAndOpensOne() throws Exception {
        // The oldest ride lasts 5 minutes, then come 19 rides of one minute, then the newest of 75
        // minutes: 21 orders, one past the first page of 20.
        ride(5, 0);
        for (int i = 0; i < 19; i++) {
            ride(1, 0);
        }
        int latest = ride(75, 0);
        // orders[20], the 21st entry, is taken to be the latest ride.
        JsonObject order = state().getAsJsonArray("orders").get(20).getAsJsonObject();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.settle(300);
        main.findViewById(R.id.ll_history_drawer).performClick();
        AppHost.settle(800);
        RecyclerView list = main.findViewById(R.id.recyclerview);
        assertEquals(20, list.getAdapter().getItemCount());
        // 75 minutes show as 1小时15分钟.
        assertEquals("骑行时长：1小时15分钟", ((TextView) list.getChildAt(0).findViewById(R.id.tv_time_history_item)).getText().toString());
        assertEquals("还车时间：" + order.get("return_time").getAsString(), ((TextView) list.getChildAt(0).findViewById(R.id.tv_returntime_history_item)).getText().toString());
        // scrolled to its end, the list asks for the next page: the oldest ride
        list.scrollToPosition(19);
        AppHost.settle(800);
        assertEquals(21, list.getAdapter().getItemCount());
        list.scrollToPosition(20);
        AppHost.settle(300);
        assertEquals("骑行时长：5分钟", ((TextView) list.findViewHolderForAdapterPosition(20).itemView.findViewById(R.id.tv_time_history_item)).getText().toString());
        list.scrollToPosition(0);
        AppHost.settle(300);

        // Clicking the top row opens the latest order. Its 75 minutes cost ¥37.50, half a yuan a
        // minute, the same rate as the ¥6.00 for 12 minutes above.
        list.getChildAt(0).performClick();
        AppHost.settle(800);
        Fragment detail = main.getSupportFragmentManager().findFragmentByTag(Fragment_OrderDetail.class.getSimpleName());
        assertEquals(latest, detail.getArguments().getInt("id"));
        assertEquals(order.get("code").getAsString(), text(detail, R.id.tv_ordercode_orderdetail));
        assertEquals("¥37.50", text(detail, R.id.tv_price_orderdetail));
    }

    private static String text(Fragment fragment, int id) {
        return ((TextView) fragment.getView().findViewById(id)).getText().toString();
    }

    private static JsonObject state() throws Exception {
        return data(StandInServer.post("test/state")).getAsJsonObject();
    }

    /**
     * Unwraps the data member from a server answer.
     */
    private static com.google.gson.JsonElement data(String answer) {
        return new Gson().fromJson(answer, JsonObject.class).get("data");
    }
}
