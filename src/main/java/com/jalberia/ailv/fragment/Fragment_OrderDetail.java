/*
 * Shows one rental order: its code, price and car code, and the car's recorded track for the
 * rental period drawn on a map that does not respond to gestures. The order comes either as an
 * argument or from the presenter by id; loadOrderModel then fills the text and turns the rent and
 * return times into seconds. It then asks for the car, whose code names the entity for a paged
 * history-track query. The listener gathers the points of each page into trackPoints, using the
 * shared page counter, and draws the track once the last page arrives. startTime, endTime and
 * car_sn must be set before the first query.
 */
package com.jalberia.ailv.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.trace.api.track.DistanceResponse;
import com.baidu.trace.api.track.HistoryTrackRequest;
import com.baidu.trace.api.track.HistoryTrackResponse;
import com.baidu.trace.api.track.LatestPointResponse;
import com.baidu.trace.api.track.OnTrackListener;
import com.baidu.trace.api.track.TrackPoint;
import com.baidu.trace.model.SortType;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.base.BaseMvpFragment;
import com.jalberia.ailv.models.NearCarModel;
import com.jalberia.ailv.models.OrderHistoryModel;
import com.jalberia.ailv.models.OrderModel;
import com.jalberia.ailv.mvp.OrderContract;
import com.jalberia.ailv.mvp.impl.OrderPresenter;
import com.jalberia.ailv.util.CommonUtil;
import com.jalberia.ailv.util.ToastUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Fragment_OrderDetail extends BaseMvpFragment<OrderPresenter> implements OrderContract.View {

    @BindView(R.id.tv_ordercode_orderdetail)
    TextView tv_ordercode;
    @BindView(R.id.tv_carcode_orderdetail)
    TextView tv_carcode;
    @BindView(R.id.tv_price_orderdetail)
    TextView tv_price;
    @BindView(R.id.mapview_orderdetail)
    MapView mapView;
    @BindView(R.id.top_title)
    TextView top_title;

    /**
     * Entity name for the track query, taken from the car code in getCarDetailSuccess.
     */
    private String car_sn;
    /**
     * Seconds since the epoch, parsed in loadOrderModel; if parsing fails they keep their previous
     * values, which start at 0.
     */
    private long startTime, endTime;
    /**
     * 1-based page of the track query; only the listener advances it.
     */
    private int page = 1;
    /**
     * Reference to the drawn polyline so the empty-result case can remove it.
     */
    private Overlay polylineOverlay = null;
    private OrderModel orderModel;
    /**
     * Points gathered across all pages of one query and passed to drawHistoryTrack after the last
     * page.
     */
    private List<LatLng> trackPoints;

    /**
     * Callers pass either an order or an id; initData uses the id only when the parcelled order is
     * null.
     */
    public static Fragment_OrderDetail newInstance(OrderModel orderModel, int id) {
        Bundle args = new Bundle();
        args.putParcelable("ordermodel", orderModel);
        args.putInt("id", id);
        Fragment_OrderDetail fragment = new Fragment_OrderDetail();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupListener() {

    }

    @Override
    public int setContentView() {
        return R.layout.fragment_orderdetail;
    }

    @Override
    protected void initView() {
        top_title.setText(R.string.orderdetail_lbl);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        // The map is for display only, so scale, zoom buttons and every gesture are turned off.
        mapView.getMap().getUiSettings().setAllGesturesEnabled(false);
    }

    @Override
    protected void initData() {

        OrderModel orderModel = getArguments().getParcelable("ordermodel");
        int id = getArguments().getInt("id");

        // With no order in the arguments it is fetched by id, and the result returns through
        // getOrderByIDSuccess into the same loadOrderModel path.
        if (orderModel == null)
            mvpPresenter.getOrderByID(MyApplication.getInstance().getUserModel().getToken(), id);
        else
            loadOrderModel(orderModel);

    }

    @OnClick(R.id.top_back)
    protected void backOnClick() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.tv_detail_orderdetail)
    protected void detailOnClick() {

        // The field is set only in loadOrderModel, so a tap before the order has loaded does
        // nothing.
        if(orderModel!=null){
            Fragment__OrderDetailConsume fragment_orderDetail = Fragment__OrderDetailConsume.newInstance(orderModel);
            // Adding rather than replacing keeps this fragment underneath, and the back-stack
            // entry lets Back return to it.
            getFragmentManager().beginTransaction()
                    .add(R.id.content_fragment, fragment_orderDetail, fragment_orderDetail.getClass().getSimpleName())
                    .addToBackStack(fragment_orderDetail.getClass().getSimpleName())
                    .commitAllowingStateLoss();
        }

    }

    private void loadOrderModel(OrderModel orderModel) {

        this.orderModel = orderModel;
        tv_ordercode.setText(orderModel.getCode());
        tv_price.setText(String.format(getString(R.string.price), orderModel.getMoney()));

        try {
            String startDate = orderModel.getRent_time();
            String endDate = orderModel.getReturn_time();
            // Both times must match this pattern exactly. Dividing milliseconds by 1000 drops the
            // fraction, so 1,500,000,000,999 ms becomes 1,500,000,000 s, the unit passed to the
            // track request.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = sdf.parse(startDate);
            startTime = date.getTime() / 1000;
            date = sdf.parse(endDate);
            endTime = date.getTime() / 1000;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Continues the chain: the car reply supplies car_sn and starts the track query.
        mvpPresenter.getCarByID(orderModel.getCar_id());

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
    protected OrderPresenter createPresenter() {
        return new OrderPresenter(this);
    }

    @Override
    public void getHistoryOrderSuccess(OrderHistoryModel orderHistoryModel) {

    }

    @Override
    public void getOrderByIDSuccess(OrderModel orderModel) {
        loadOrderModel(orderModel);
    }

    @Override
    public void getCarDetailSuccess(NearCarModel nearCarModel) {

        // The same code is shown and used as the track entity name.
        tv_carcode.setText(nearCarModel.getCode());
        car_sn = nearCarModel.getCode();
        queryHistoryTrack();

    }

    /**
     * Requests one page of points for car_sn between startTime and endTime. The page size of 20
     * must match the 20 used in the listener's total > page * 20 test, or pages would be skipped
     * or fetched twice.
     */
    private void queryHistoryTrack() {


        HistoryTrackRequest historyTrackRequest = new HistoryTrackRequest();
        // The service id is fixed here rather than read from the order or the car.
        historyTrackRequest.setServiceId(139694L);
        historyTrackRequest.setEntityName(car_sn);
        historyTrackRequest.setStartTime(startTime);
        historyTrackRequest.setEndTime(endTime);
        historyTrackRequest.setPageIndex(page);
        historyTrackRequest.setPageSize(20);

        // The call is asynchronous; each page comes back through mTrackListener.
        MyApplication.getInstance().getClient().queryHistoryTrack(historyTrackRequest, mTrackListener);

    }

    /**
     * Draws by point count: none clears the map, one puts a start marker and centres on it, and
     * two or more add start and end markers and a polyline, then fit the view to all points.
     */
    public void drawHistoryTrack(List<LatLng> points, SortType sortType) {

        BaiduMap baiduMap = mapView.getMap();
        // clear removes every overlay, markers included, so each call starts from an empty map.
        baiduMap.clear();

        if (points == null || points.size() == 0) {

            if (polylineOverlay != null) {
                polylineOverlay.remove();
                polylineOverlay = null;
            }

        } else if (points.size() == 1) {

            OverlayOptions startOptions = new MarkerOptions()
                    .position(points.get(0))
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start))
                    .zIndex(9).draggable(true);

            baiduMap.addOverlay(startOptions);

            MapStatus.Builder builder = new MapStatus.Builder();
            // With a single point there are no bounds to fit, so the map centres on it at the
            // fixed zoom of 18.
            MapStatus mapStatus = builder.target(points.get(0)).zoom(18).build();
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus));

        } else {

            LatLng startPoint;
            LatLng endPoint;

            // For asc the first point is the start; any other sort type reverses the ends, so the
            // list order decides which marker sits where.
            if (sortType == SortType.asc) {
                startPoint = points.get(0);
                endPoint = points.get(points.size() - 1);
            } else {
                startPoint = points.get(points.size() - 1);
                endPoint = points.get(0);
            }

            OverlayOptions startOptions = new MarkerOptions()
                    .position(startPoint)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_start))
                    .zIndex(9).draggable(true);

            OverlayOptions endOptions = new MarkerOptions()
                    .position(endPoint)
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_end))
                    .zIndex(9).draggable(true);

            OverlayOptions polylineOptions = new PolylineOptions()
                    .width(10)
                    .color(Color.BLUE)
                    .points(points);

            baiduMap.addOverlay(startOptions);
            baiduMap.addOverlay(endOptions);

            // The returned Overlay is kept so a later empty result can remove the line.
            polylineOverlay = baiduMap.addOverlay(polylineOptions);

            if (points == null || points.isEmpty()) {
                return;
            }

            // Every point is added to the bounds, so the animation frames the whole track.
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (LatLng latLng : points) {
                builder.include(latLng);
            }

            MapStatusUpdate msUpdate = MapStatusUpdateFactory.newLatLngBounds(builder.build());

            baiduMap.animateMapStatus(msUpdate);
        }

    }

    /**
     * Receives each page of the track query and either asks for the next page or draws the
     * gathered points.
     */
    private OnTrackListener mTrackListener = new OnTrackListener() {

        @Override
        public void onHistoryTrackCallback(HistoryTrackResponse historyTrackResponse) {

            int total = historyTrackResponse.getTotal();

            // A nonzero status means the query failed, and the service's own message is shown.
            if (historyTrackResponse.getStatus() != 0) {
                ToastUtil.showShort(mActivity, historyTrackResponse.getMessage());
            } else {
                if (total == 0) {
                    // Shows a fixed notice when the query succeeded but returned no points.
                    ToastUtil.showShort(mActivity, "未查询到轨迹");
                } else {
                    List<TrackPoint> points = historyTrackResponse.getTrackPoints();
                    // The list starts on the first page and gathers the later ones; it stays null
                    // if the status was nonzero or total was 0. In that case drawHistoryTrack gets
                    // null and falls into the empty branch.
                    if (page == 1) {
                        trackPoints = new ArrayList<>();
                    }
                    if (null != points) {
                        for (TrackPoint trackPoint : points) {
                            // Points at a zero location are dropped, so they never pull the line
                            // or the bounds toward that spot.
                            if (!CommonUtil.isZeroPoint(trackPoint.getLocation().getLatitude(), trackPoint.getLocation().getLongitude())) {
                                trackPoints.add(new LatLng(trackPoint.getLocation().latitude, trackPoint.getLocation().longitude));
                            }
                        }
                    }
                }
            }

            // A page holds 20 points, so with 45 points in total pages 1, 2 and 3 are fetched (45
            // > 20, 45 > 40, 45 <= 60) before drawing, and the points of all three reach the map.
            if (total > page * 20) {
                page++;
                queryHistoryTrack();
            } else {
                // Points are drawn in ascending order, so the first gathered point gets the start
                // marker.
                drawHistoryTrack(trackPoints, SortType.asc);
            }
        }

        @Override
        public void onDistanceCallback(DistanceResponse response) {
            // The distance and latest-point callbacks only pass on to the default listener.
            super.onDistanceCallback(response);
        }

        @Override
        public void onLatestPointCallback(LatestPointResponse response) {
            super.onLatestPointCallback(response);
        }
    };

}
