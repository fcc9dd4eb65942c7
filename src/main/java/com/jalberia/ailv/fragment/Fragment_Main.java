/*
 * Runs the main map screen of an electric-vehicle rental client. It shows the user's position,
 * with either nearby cars or return points on the map, and lets the user reserve a car, scan a
 * code to start riding, switch the vehicle on and off over Bluetooth, and return it inside a
 * return area. Requests go out through the MVP presenter, and results come back through the
 * MainContract.View callbacks below. The fields user_status, orderModel, car_id and appoint_id
 * hold the shared ride state, which map listeners, the countdown timer, broadcast receivers and
 * presenter callbacks all read to decide what to show. Renting runs from the scan result through a
 * car-detail result with user_status 2, then setAuthCode, getCarStatus and rentalCar; returning
 * runs matchReturnPoint, closeCar, poweroff and finally returnCar.
 */
package com.jalberia.ailv.fragment;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.CircleOptions;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolygonOptions;
import com.baidu.mapapi.map.Stroke;
import com.baidu.mapapi.map.UiSettings;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRoutePlanOption;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.mapapi.utils.SpatialRelationUtil;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jalberia.ailv.MyApplication;
import com.jalberia.ailv.R;
import com.jalberia.ailv.activity.AuthActivity;
import com.jalberia.ailv.activity.BreakdownActivity;
import com.jalberia.ailv.activity.FeedBackActivity;
import com.jalberia.ailv.activity.ScanActivity;
import com.jalberia.ailv.activity.WebViewActivity;
import com.jalberia.ailv.base.BaseMvpFragment;
import com.jalberia.ailv.models.AdvertModel;
import com.jalberia.ailv.models.AppointModel;
import com.jalberia.ailv.models.MacAddressModel;
import com.jalberia.ailv.models.NearCarModel;
import com.jalberia.ailv.models.OrderModel;
import com.jalberia.ailv.models.Points;
import com.jalberia.ailv.models.RentalCarModel;
import com.jalberia.ailv.models.ReturnPoint;
import com.jalberia.ailv.models.RkCCUDevice;
import com.jalberia.ailv.mqtt.MQTTHelper;
import com.jalberia.ailv.mvp.MainContract;
import com.jalberia.ailv.mvp.impl.MainPresenter;
import com.jalberia.ailv.retrofit.API;
import com.jalberia.ailv.retrofit.RetrofitService;
import com.jalberia.ailv.rxjava.ApiCallback;
import com.jalberia.ailv.rxjava.SubscriberCallBack;
import com.jalberia.ailv.ui.GlideCircleTransform;
import com.jalberia.ailv.ui.map.WalkingRouteOverlay;
import com.jalberia.ailv.util.ACache;
import com.jalberia.ailv.util.DeviceUtil;
import com.jalberia.ailv.util.TimeUtil;
import com.jalberia.ailv.util.ToastUtil;
import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.BleLog;
import com.garvatec.ble.toolbox.AuthCodeDeliverer;
import com.garvatec.ble.toolbox.RkBluetoothClient;
import com.garvatec.ble.toolbox.protocol.model.AuthResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * The permissions library generates Fragment_MainPermissionsDispatcher from these annotations.
 * initLocation and shareOnClick are reached only through its ...WithCheck methods, and
 * onRequestPermissionsResult forwards grant results to it so the annotated methods run after the
 * user answers.
 */
@RuntimePermissions
public class Fragment_Main extends BaseMvpFragment<MainPresenter> implements SensorEventListener, MainContract.View, OnGetRoutePlanResultListener, OnGetGeoCoderResultListener {
    @BindView(R.id.top_title)
    TextView top_title;
    @BindView(R.id.img_avater)
    ImageView img_avater;
    @BindView(R.id.tv_nickname_drawer)
    TextView tv_nicikname;
    @BindView(R.id.tv_state_drawer)
    TextView tv_state;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.bmapView)
    MapView mapView;
    @BindView(R.id.top_back)
    ImageView top_back;
    /**
     * Bound to the top_edit view, but used throughout as the return-car button: it is shown with
     * its label set while riding and hidden again after the ride ends.
     */
    @BindView(R.id.top_edit)
    TextView top_returnCar;
    @BindView(R.id.top_advert)
    ImageView top_advert;
    @BindView(R.id.img_park_bottom)
    ImageView img_park_bottom;
    @BindView(R.id.img_carlocation_bottom)
    ImageView img_carlocation_bottom;
    @BindView(R.id.ll_showposition)
    LinearLayout ll_showposition;
    @BindView(R.id.img_parkpoint_layout)
    ImageView img_parkpoint_layout;
    @BindView(R.id.tv_name_parkpoint_layout)
    TextView tv_name_parkpoint_layout;
    @BindView(R.id.tv_distance_parkpoint_layout)
    TextView tv_distance_parkpoint_layout;
    @BindView(R.id.tv_address_parkpoint_layout)
    TextView tv_address_parkpoint_layout;
    @BindView(R.id.layout_parkpoint)
    RelativeLayout layout_parkpoint;
    @BindView(R.id.layout_appointment)
    LinearLayout layout_appointment;
    @BindView(R.id.layout_order)
    LinearLayout layout_order;
    @BindView(R.id.tv_time_carstatus_layout)
    TextView tv_time_carstatus;
    @BindView(R.id.tv_fee_carstatus_layout)
    TextView tv_fee_carstatus;
    @BindView(R.id.tv_battery_carstatus_layout)
    TextView tv_battery_carstat;
    /**
     * The bottom action button. Its label, icon and tap action all follow btn_state, which only
     * changeBtnState sets.
     */
    @BindView(R.id.tv_btn_bootom)
    TextView tv_btn_bottom;
    @BindView(R.id.img_battery_carstatus_layout)
    ImageView img_battery_carstatus;
    @BindView(R.id.rl_appointting_appointment_layout)
    RelativeLayout rl_appointting;
    @BindView(R.id.rl_status_appointment_layout)
    RelativeLayout rl_status;
    @BindView(R.id.tv_code_appointment_layout)
    TextView tv_code;
    @BindView(R.id.tv_expire_appointment_layout)
    TextView tv_expire;
    @BindView(R.id.tv_distance_appointment_layout)
    TextView tv_distance;
    @BindView(R.id.tv_distance_forecast_appointment_layout)
    TextView tv_distance_forecast_appointment;
    @BindView(R.id.tv_caraddress_appointment_layout)
    TextView tv_caraddress;
    @BindView(R.id.tv_battery_appointment_layout)
    TextView tv_battery_appointment;
    @BindView(R.id.img_battery_appointment_layout)
    ImageView img_battery_appointment;
    @BindView(R.id.btn_appoint_appointment_layout)
    Button btn_appoint;
    @BindView(R.id.rl_freetime_order_layout)
    RelativeLayout rl_freetime;
    @BindView(R.id.tv_freetime_order_layout)
    TextView tv_freetime;

    @BindView(R.id.drawerlayout)
    DrawerLayout drawerLayout;

    @BindView(R.id.rl_breakdown_order_layout)
    RelativeLayout rl_breakdown;
    @BindView(R.id.tv_breakdown_order_layout)
    TextView tv_breakdown;


    /**
     * Reverse geocoder, used when a tapped car has no stored address. Its answer arrives
     * asynchronously in onGetReverseGeoCodeResult and overwrites tv_caraddress.
     */
    private GeoCoder geoCoder = null;
    /**
     * One progress dialog reused by showAlertDialog for every waiting step. It is created lazily
     * on first use, and matchReturnPoint and hideAlertDialog dismiss it.
     */
    public MaterialDialog materialDialog;
    /**
     * Confirmation dialog for returning the car. It is built on the first tap of the return button
     * and reshown on later taps, so its callback is created only once.
     */
    private MaterialDialog dialog_returnCar;
    /**
     * Help bottom sheet opened by helpOnClick. feedback_listener dismisses it and clears this
     * field once a feedback type is picked.
     */
    public BottomSheetDialog feedback_dialog;
    private BaiduMap baiduMap;
    private SensorManager mSensorManager;
    private LocationClient mLocClient;
    private MyLocationData locData;
    /**
     * Outline of the currently selected return point, either a polygon or a circle. At most one
     * exists at a time, because showParkPoint and the map click handler remove it before anything
     * else is drawn or selected.
     */
    private Overlay park_polygon;
    /**
     * Marker for the rented car. getCarDetailSuccess draws it once, and carPosReceiver replaces it
     * on each matching position broadcast.
     */
    private Marker marker_order;

    /**
     * Previous heading reading from the orientation sensor. onSensorChanged compares each new
     * reading with it, so the map is updated only when the heading moves by more than one unit.
     */
    private Double lastX = 0.0;
    private int mCurrentDirection = 0;
    /**
     * Latest fix from the location listener. It stays 0.0 until the first fix arrives, so near-car
     * and return-point queries sent before then use the point 0,0.
     */
    private double mCurrentLat = 0.0;
    private double mCurrentLon = 0.0;
    private float mCurrentAccracy;
    /**
     * Map centre used for the last near-car query. onMapStatusChangeFinish skips a new query while
     * the centre has moved less than 0.0025 degrees on both axes.
     */
    private double last_mapCenterLat = 0.0;
    private double last_mapCenterLng = 0.0;
    /**
     * Reservation countdown. At most one runs at a time, because setCountDownTimer cancels the
     * previous one before starting another.
     */
    private CountDownTimer timer;

    /**
     * Id of the car currently shown in the reservation panel or being rented; 0 means none.
     * doAppoint does nothing while it is 0, and the periodic refresh re-queries this id.
     */
    private int car_id = 0;
    /**
     * Id of the user's active reservation. It is passed to cancelAppoint, and cancelAppointSuccess
     * resets it to 0.
     */
    private int appoint_id = 0;
    /**
     * Open rental order, or null when the user is not riding. A non-null order blocks near-car
     * queries on map moves and in showCarListOnClick, and it decides the first branch of
     * getCarDetailSuccess.
     */
    public OrderModel orderModel;
    private int user_status = 0;//user_status:0空闲、1预约中、 2用车中、3还车中
    /**
     * Set when a return needs return points fetched first. It makes getNearRuturnPointSuccess run
     * matchReturnPoint instead of drawing markers, and is cleared once that has run.
     */
    private boolean isQueryReturnPoints = false;
    /**
     * Current action of the bottom button, one of the STATE_ values below.
     */
    private int btn_state = 0;
    private RoutePlanSearch routePlanSearch;
    private WalkingRouteOverlay walkingRouteOverlay;
    /**
     * Button states: with STATE_SCAN a tap starts a rental; STATE_POWERON means the vehicle is on,
     * so a tap asks to power it off; STATE_POWEROFF means it is off, so a tap powers it on.
     */
    private final int STATE_SCAN = 0;
    private final int STATE_POWERON = 1;
    private final int STATE_POWEROFF = 2;
    /**
     * Return points from the last return-point query. showParkPoint, isPolygonContainsPoint and
     * the map click handler read it. It stays null until the first query answers.
     */
    private List<ReturnPoint> returnPoints;
    /**
     * Marker icons are built once and shared by every marker of their kind. onDestroy recycles the
     * car and park icons.
     */
    private BitmapDescriptor bitmap_park_ic = BitmapDescriptorFactory
            .fromResource(R.drawable.main_park_ic);
    private BitmapDescriptor bitmap_car_ic = BitmapDescriptorFactory
            .fromResource(R.drawable.main_car_ic);
    private BitmapDescriptor bitmap_order_ic = BitmapDescriptorFactory.fromResource(R.drawable.main_order_ic);
    /**
     * Cars from the last near-car query. Marker taps search it by code, and reservation success or
     * cancellation searches it by id to update the cached reservation fields.
     */
    private List<NearCarModel> nearCarModelList = new ArrayList<>();
    /**
     * Markers added for return points and for cars are kept in separate lists, so
     * removeReturnPoint and removeCars can take off one kind without clearing the other overlays.
     */
    private ArrayList<Marker> returnPoint_Markers = new ArrayList<>();
    private ArrayList<Marker> car_Markers = new ArrayList<>();
    private List<AdvertModel> advertModels;

    public Fragment_Main() {
    }

    /**
     * Creates the fragment with an empty argument bundle.
     */
    public static Fragment_Main newInstance() {

        Bundle args = new Bundle();

        Fragment_Main fragment = new Fragment_Main();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every code needs RESULT_OK except 14, which passes anyway because the settings page does
        // not return RESULT_OK. So code 24 reloads the member only on RESULT_OK, while code 14
        // always re-checks GPS.
        if (resultCode == Activity.RESULT_OK || requestCode == 14) {
            if (requestCode == 10 && resultCode == Activity.RESULT_OK) {//通过扫描二维码获取认证码
                Log.d("onActivityResult", "获取鉴权码成功，开启蓝牙成功");
                // The scanned key, MAC address and serial number become the current device held by
                // the application. poweron, poweroff, getCarStatus and obtainAuthCode all read
                // that device later.
                String key = data.getStringExtra("key");
                String macaddress = data.getStringExtra("macaddress");
                String sn = data.getStringExtra("sn");
                final RkCCUDevice mRkCCUDevice = new RkCCUDevice();
                mRkCCUDevice.setSn(sn);
                mRkCCUDevice.setMacAddress(macaddress);
                mRkCCUDevice.setAuthCode(key);
                MyApplication.getInstance().setCurrentRkCCUDevice(mRkCCUDevice);
                // The progress dialog stays up while the car is looked up. Setting user_status to
                // 2 makes the next car-detail result continue to setAuthCode and getCarStatus.
                showAlertDialog(null);
                user_status = 2;
                mvpPresenter.getCarBySN(sn);
            } else if (requestCode == 24) {
                //检测充值信息
                mvpPresenter.getMember(MyApplication.getInstance().getUserModel().getToken());
            } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
                ToastUtil.showShort(mActivity, "蓝牙开启成功");
                // Bluetooth was off when closeCar ran during a return, so the power-off it
                // deferred runs now that Bluetooth is on.
                if (user_status == 3) {
                    poweroff();
                }
            } else if (requestCode == 13 && resultCode == Activity.RESULT_OK) {
                Log.d(TAG, "REQUEST_SCAN_ENABLE_BT");
                // Bluetooth was turned on for scanning, so the scanner opens now with request code
                // 10, the same code scanOnClick uses when Bluetooth is already on.
                Intent intent = new Intent(getActivity(), ScanActivity.class);
                intent.putExtra("requestCode", 10);
                startActivityForResult(intent, 10);
            } else if (requestCode == 14) {//设置页不返回 RESULT_OK
                // Re-checks GPS after the user leaves the settings page, so the prompt appears
                // again if GPS is still off.
                checkGPS();
            }


        }
    }

    @Override
    public int setContentView() {
        return R.layout.fragment_main;
    }

    @Override
    protected MainPresenter createPresenter() {
        return new MainPresenter(this);
    }

    @Override
    protected void initView() {
        top_back.setImageResource(R.drawable.ic_menu_black_24dp);
        top_title.setText(getString(R.string.app_name));
        layout_order.setVisibility(View.GONE);
        loadUserData();
    }

    @Override
    protected void initData() {
        // Car markers are the default map content, so the car selector starts selected. The other
        // handlers compare the two selectors to decide which query to run.
        img_carlocation_bottom.setSelected(true);//默认选中
        ll_showposition.setVisibility(View.GONE);
        baiduMap = mapView.getMap();
        mSensorManager = (SensorManager) mActivity.getSystemService
                (Context.SENSOR_SERVICE);
        baiduMap.setMyLocationEnabled(true);
        UiSettings settings = baiduMap.getUiSettings();
        settings.setOverlookingGesturesEnabled(false);
        mapView.showScaleControl(false);
        mapView.showZoomControls(false);
        // Location starts only after permission is granted through the generated dispatcher; if it
        // is denied, onLocationPermissionDenied finishes the activity.
        Fragment_MainPermissionsDispatcher.initLocationWithCheck(this);

        // FOLLOWING mode with direction enabled, so the location dot turns with the heading that
        // onSensorChanged and the location listener push in MyLocationData.
        baiduMap.setMyLocationConfiguration(new MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null));

        // Route and geocode searches are created once and answer through this fragment's listener
        // methods, onGetWalkingRouteResult and onGetReverseGeoCodeResult.
        routePlanSearch = RoutePlanSearch.newInstance();
        routePlanSearch.setOnGetRoutePlanResultListener(this);

        geoCoder = GeoCoder.newInstance();//地理编码
        geoCoder.setOnGetGeoCodeResultListener(this);//设置地理编码检索监听者

        mvpPresenter.getAdvertList();

        // The tutorial is shown once. The flag is written to the cache and cleared in memory, so
        // later launches skip it.
        if (MyApplication.getInstance().isFirstLauncher()) {
            showTutorial();
            ACache.get(mActivity).put("isFirstLauncher", "1");
            MyApplication.getInstance().setFirstLauncher(false);
        }
        // Local broadcasts for breakdown alerts and car positions. Both receivers are unregistered
        // in onDestroyView.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(breakdownReceiver, new IntentFilter("BREAKDOWN_RECEIVED_ACTION"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(carPosReceiver, new IntentFilter("CARPOSITION_RECEIVED_ACTION"));

    }

    @Override
    protected void setupListener() {

        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Reloads user data each time the drawer opens, so name, score and avatar changes
                // made on other screens appear.
                loadUserData();
            }
        });

        baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeStart(MapStatus mapStatus, int i) {

            }

            @Override
            public void onMapStatusChange(MapStatus mapStatus) {

            }

            @Override
            public void onMapStatusChangeFinish(MapStatus mapStatus) {
                //设置中心点
                if (Math.abs(last_mapCenterLat - mapStatus.target.latitude) < 0.0025 && Math.abs(last_mapCenterLng - mapStatus.target.longitude) < 0.0025) {
                    return;
                }
                // While an order is open, no near-car query is made and the stored centre is left
                // unchanged, so the threshold still counts from the last real query.
                if (orderModel != null) {
                    return;
                }
                last_mapCenterLat = mapStatus.target.latitude;
                last_mapCenterLng = mapStatus.target.longitude;
                // The centre is updated even while the park view is selected, so the next
                // threshold is measured from here; only the car view actually fetches cars.
                if (!img_park_bottom.isSelected()) {
                    mvpPresenter.getNearCars(last_mapCenterLng, last_mapCenterLat);
                }
            }
        });

        baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // While a reservation is active, taps fall through to the map's default handling,
                // so the reservation panel is not replaced by another car or a return point.
                if (user_status == 1) {
                    return false;
                }
                String title = marker.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    LatLng myPosition = new LatLng(mCurrentLat, mCurrentLon);
                    LatLng markerPosition = marker.getPosition();
                    PlanNode stNode = PlanNode.withLocation(myPosition);
                    PlanNode enNode = PlanNode.withLocation(markerPosition);
                    // Every titled marker starts a walking route from the current fix to the
                    // marker; the route is drawn later in onGetWalkingRouteResult.
                    routePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
                    // Return-point markers carry titles such as park:12. substring(5) removes the
                    // five-character prefix, leaving 12 for parseInt and showParkPoint.
                    if (title.contains("park:")) {
                        int id = Integer.parseInt(marker.getTitle().substring(5));
                        showParkPoint(id, myPosition, markerPosition);
                        return true;
                    } else {
                        // Any other title is a car code set by showCarPosition. The car with that
                        // code in nearCarModelList fills the reservation panel.
                        layout_appointment.setVisibility(View.VISIBLE);
                        String code = marker.getTitle();
                        if (!TextUtils.isEmpty(code)) {
                            for (NearCarModel model : nearCarModelList) {
                                if (!code.equals(model.getCode())) {
                                    continue;
                                }
                                // With no stored address, a reverse geocode is started and the
                                // empty address is shown until onGetReverseGeoCodeResult replaces
                                // it.
                                if (TextUtils.isEmpty(model.getAddress())) {
                                    geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(markerPosition));
                                }
                                tv_caraddress.setText(model.getAddress());
                                updateAppointLayout(model);
                                break;
                            }
                            // Distance between the current fix and the marker, truncated by the
                            // int cast; 253.9 shows as 253. It is written even when no cached car
                            // matched the code.
                            tv_distance.setText(String.valueOf((int) DistanceUtil.getDistance(myPosition, markerPosition)));
                            return true;
                        }
                    }
                }
                // Markers without a title, such as the rented-car marker, get the map's default
                // handling.
                return false;
            }
        });

        baiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
            /**
             * 地图单击事件回调函数
             *
             * @param point 点击的地理坐标
             */
            public void onMapClick(LatLng point) {
                if (user_status != 1) {
                    //预约中时点击边界外不隐藏预约界面
                    hideAppointLayout();
                    // Deselecting a return point removes its outline and hands the cached list
                    // back to getNearRuturnPointSuccess, which redraws the return markers only
                    // while the park view is selected.
                    layout_parkpoint.setVisibility(View.GONE);
                    if (park_polygon != null) {
                        park_polygon.remove();
                        park_polygon = null;
                        getNearRuturnPointSuccess(returnPoints);
                    }
                }
            }

            /**
             * 地图内 Poi 单击事件回调函数
             *
             * @param poi 点击的 poi 信息
             */
            public boolean onMapPoiClick(MapPoi poi) {
                // Returning false leaves point-of-interest taps to the map itself.
                return false;
            }
        });
    }

    @OnClick(R.id.img_avater)
    protected void avaterOnClick() {
        Fragment_UserInfo fragment_userInfo = Fragment_UserInfo.newInstance();
        getFragmentManager().beginTransaction()
                .add(R.id.content_fragment, fragment_userInfo, fragment_userInfo.getClass().getSimpleName())
                .addToBackStack(fragment_userInfo.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    @OnClick(R.id.tv_state_drawer)
    protected void stateOnClick() {
        if (MyApplication.getInstance().getUserModel().getAuthe_channel() == 0) {//need authed
            tv_state.setText(R.string.authe_state_0);
            AuthActivity.startActivity(mActivity);
        }
    }

    @OnClick({R.id.ll_wallet_drawer, R.id.ll_help_drawer, R.id.ll_about_drawer, R.id.ll_history_drawer, R.id.ll_invite_drawer, R.id.ll_tutorial_drawer})
    public void onViewClicked(View view) {
        Fragment fragment = null;
        switch (view.getId()) {
            case R.id.ll_wallet_drawer:
                fragment = Fragment_Wallet.newInstance();
                break;
            case R.id.ll_help_drawer:
                fragment = Fragment_Help.newInstance();
                break;
            case R.id.ll_about_drawer:
                fragment = Fragment_About.newInstance();
                break;
            case R.id.ll_history_drawer:
                fragment = Fragment_History.newInstance();
                break;
            case R.id.ll_invite_drawer:
                Fragment_MainPermissionsDispatcher.shareOnClickWithCheck(this);
                return;
            case R.id.ll_tutorial_drawer:
                drawerLayout.closeDrawers();
                showTutorial();
                return;
        }
        // fragment is non-null here, because each id bound in the annotation either sets it or
        // returns first.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_fragment, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    private void showTutorial() {
        Tutorial_DialogFragment.newInstance().show(getFragmentManager(), "Tutorial_DialogFragment");
    }

    /**
     * Fills the drawer header from the application's user model: a login prompt when there is no
     * nickname, the auth prompt or the formatted getXy_score() depending on getAuthe_channel(),
     * and the avatar cropped round, or the default image when none is set.
     */
    private void loadUserData() {
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserModel().getNickname())) {
            tv_nicikname.setText("请先登录");
        } else {
            tv_nicikname.setText(MyApplication.getInstance().getUserModel().getNickname());
        }
        if (MyApplication.getInstance().getUserModel().getAuthe_channel() == 0) {
            tv_state.setText(R.string.authe_state_0);
        } else {
            tv_state.setText(String.format(mActivity.getString(R.string.xy_score), MyApplication.getInstance().getUserModel().getXy_score()));
        }
        if (TextUtils.isEmpty(MyApplication.getInstance().getUserModel().getImage())) {
            Glide.with(this).load(R.drawable.avater).into(img_avater);
        } else {
            Glide.with(this).load(MyApplication.getInstance().getUserModel().getImage()).transform(new GlideCircleTransform(mActivity)).into(img_avater);
        }
    }

    @OnClick(R.id.top_back)
    protected void navigatinOnClick() {
        drawerLayout.openDrawer(Gravity.START);
    }

    /**
     * Fills the return-point panel for the point with the tapped id and draws its area: type 1 as
     * a polygon parsed from a JSON list of points, type 2 as a circle. The panel is shown even
     * when no cached point matches the id.
     */
    private void showParkPoint(int parkid, LatLng myPosition, LatLng markerPosition) {
        for (ReturnPoint returnPoint : returnPoints) {
            if (parkid != returnPoint.getId()) {
                continue;
            }
            Glide.with(mActivity).load(returnPoint.getImage()).into(img_parkpoint_layout);
            tv_name_parkpoint_layout.setText(returnPoint.getName());
            tv_address_parkpoint_layout.setText(returnPoint.getAddress());
            // Distance is passed as a double to the parkpoint_distance format string, so that
            // resource decides the rounding.
            tv_distance_parkpoint_layout.setText(String.format(getString(R.string.parkpoint_distance), DistanceUtil.getDistance(myPosition, markerPosition)));
            // The old outline is removed before any new one is added, so only the selected point's
            // area stays on the map.
            if (park_polygon != null) {
                park_polygon.remove();
                park_polygon = null;
            }
            if (returnPoint.getType() == 1) {
                // A return point without a point list gets no overlay.
                List<Points> retList = new Gson().fromJson(returnPoint.getPoints(), new TypeToken<List<Points>>() {
                }.getType());
                if (retList == null) {
                    break;
                }
                List<LatLng> pts = new ArrayList<>();
                for (Points point : retList) {
                    LatLng latLng = new LatLng(point.getLat(), point.getLng());
                    pts.add(latLng);
                }
                OverlayOptions parkPolygon = new PolygonOptions()//
                        .points(pts)//
                        .stroke(new Stroke(5, 0xAA00FF00)).fillColor(0xAAFFFF00);
                park_polygon = baiduMap.addOverlay(parkPolygon);

            } else if (returnPoint.getType() == 2) {
                // The radius is cast to int, which drops any fraction; isPolygonContainsPoint uses
                // the same cast, so the drawn circle and the containment test agree.
                LatLng llCircle = new LatLng(returnPoint.getCircle_lat(), returnPoint.getCircle_lng());
                OverlayOptions parkPolygon = new CircleOptions()//
                        .center(llCircle)//设置圆形覆盖物中心坐标
                        .radius((int) returnPoint.getRadius())//设置圆形覆盖物半径
                        .stroke(new Stroke(5, 0xAA00FF00)).fillColor(0xAAFFFF00);
                park_polygon = baiduMap.addOverlay(parkPolygon);
            }
            // Stops at the first point with a matching id.
            break;
        }
        layout_parkpoint.setVisibility(View.VISIBLE);
    }

    /**
     * Adds a jumping car marker titled with the car code, which the marker click handler uses to
     * find the car again, and records it in car_Markers so removeCars can remove it.
     */
    private void showCarPosition(double lat, double lng, String code) {
        LatLng point = new LatLng(lat, lng);
        OverlayOptions option = new MarkerOptions().position(point).animateType(MarkerOptions.MarkerAnimateType.jump).icon(bitmap_car_ic);
        Marker marker = (Marker) baiduMap.addOverlay(option);
        marker.setTitle(code);
        car_Markers.add(marker);
    }

    private void removeCars() {
        for (Marker marker : car_Markers) {
            marker.remove();
        }
        car_Markers.clear();
    }

    /**
     * Runs a countdown with one-second ticks over a reservation's remaining time. With user_status
     * 1 it counts down the user's own reservation in tv_expire; in other states it shows another
     * user's reservation on a disabled reserve button until it ends.
     */
    private void setCountDownTimer(long millisecond) {
        // Skipped while the fragment is detached, because the ticks read string resources through
        // the fragment.
        if (isAdded()) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new CountDownTimer(millisecond, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Builds mm:ss with zero padding. For example, 754321 ms gives 754 s, which is
                    // 12 minutes and 34 seconds and shows as 12:34; more than 99 minutes shows
                    // three minute digits.
                    String time = "";
                    long seconds = millisUntilFinished / 1000;
                    long minute = seconds / 60;
                    int second = (int) (seconds % 60);
                    if (minute < 10) {
                        time += "0";
                    }
                    time += minute + ":";
                    if (second < 10) {
                        time += "0";
                    }
                    time += second;
                    if (1 == user_status) {
                        tv_expire.setText(time);
                    } else {
                        btn_appoint.setText(String.format(getString(R.string.layout_apponitment_expiretime), time));
                        btn_appoint.setEnabled(false);
                    }
                }

                @Override
                public void onFinish() {
                    // When the user's own reservation runs out, the panel closes and a notice
                    // appears; when someone else's does, the reserve button becomes usable again.
                    // In both cases user_status returns to 0.
                    if (1 == user_status) {
                        hideAppointLayout();
                        new MaterialDialog.Builder(mActivity)
                                .title("提示")
                                .content("您的预约已超时，如有需要，请重新预约")
                                .positiveText("知道了")
                                .show();
                    } else {
                        btn_appoint.setText(R.string.layout_appointment_doappoint_lbl);
                        btn_appoint.setEnabled(true);
                    }
                    user_status = 0;
                    timer.cancel();
                }
            };
            timer.start();
        }
    }

    @OnClick(R.id.img_carlocation_bottom)
    protected void showCarListOnClick() {
        //显示附近车辆位置
        removeReturnPoint();
        img_park_bottom.setSelected(false);
        img_carlocation_bottom.setSelected(true);
        if (orderModel == null) {
            mvpPresenter.getNearCars(mCurrentLon, mCurrentLat);
        }
    }

    @OnClick(R.id.img_park_bottom)
    protected void showParkArea() {
        //显示停车点
        removeCars();
        img_park_bottom.setSelected(true);
        img_carlocation_bottom.setSelected(false);
        mvpPresenter.getNearRuturnPoint(mCurrentLon, mCurrentLat);
    }

    @OnClick(R.id.img_location_bottom)
    protected void locationOnClick() {
        mLocClient.requestLocation();
        mLocClient.restart();
        if (locData != null) {
            baiduMap.setMyLocationData(locData);
            LatLng ll = new LatLng(locData.latitude, locData.longitude);
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(18.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }
    }

    @OnClick(R.id.tv_btn_bootom)
    protected void btnBottomOnClick() {
        if (btn_state == STATE_SCAN) {
            scanOnClick();
        } else if (btn_state == STATE_POWEROFF) {
            poweron();
        } else if (btn_state == STATE_POWERON) {
            new MaterialDialog.Builder(mActivity)
                    .title("提示")
                    .content("请问您确定要关闭电动车么")
                    .positiveText("立即关闭")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            poweroff();
                        }
                    })
                    .neutralText("取消").show();
        }
    }

    @OnClick(R.id.img_help_bottom)
    protected void helpOnClick() {
        feedback_dialog = new BottomSheetDialog(mActivity, R.style.CustomDialog);
        feedback_dialog.setContentView(R.layout.layout_help);
        TextView tv_unlock = (TextView) feedback_dialog.findViewById(R.id.tv_unlock_help_layout);
        TextView tv_bike_defect = (TextView) feedback_dialog.findViewById(R.id.tv_report_bike_defect_help_layout);
        TextView tv_parking = (TextView) feedback_dialog.findViewById(R.id.tv_report_parking_violocation_help_layout);
        TextView tv_others = (TextView) feedback_dialog.findViewById(R.id.tv_others_help_layout);
        tv_unlock.setOnClickListener(feedback_listener);
        tv_bike_defect.setOnClickListener(feedback_listener);
        tv_parking.setOnClickListener(feedback_listener);
        tv_others.setOnClickListener(feedback_listener);
        feedback_dialog.show();
    }

    @OnClick(R.id.btn_appoint_appointment_layout)
    protected void doAppoint() {
        if (car_id == 0) {
            return;
        }
        if (user_status == 0) {
            //预约车辆
            mvpPresenter.doAppoint(MyApplication.getInstance().getUserModel().getToken(), car_id);
        } else {
            new MaterialDialog.Builder(mActivity)
                    .title("提示")
                    .content("您是否要取消预约")
                    .positiveText("取消预约")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            mvpPresenter.cancelAppoint(MyApplication.getInstance().getUserModel().getToken(), appoint_id);
                        }
                    }).negativeText("返回").show();
        }
    }

    /**
     * Maps the tapped entry to feedback type 1 to 4 and opens the feedback screen; any other id
     * passes 0. The sheet is closed afterwards so a later help tap builds a new one.
     */
    private View.OnClickListener feedback_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int type = 0;
            switch (v.getId()) {
                case R.id.tv_unlock_help_layout:
                    type = 1;
                    break;
                case R.id.tv_report_bike_defect_help_layout:
                    type = 2;
                    break;
                case R.id.tv_report_parking_violocation_help_layout:
                    type = 3;
                    break;
                case R.id.tv_others_help_layout:
                    type = 4;
                    break;
            }
            FeedBackActivity.startActivity(mActivity, type);
            if (feedback_dialog != null) {
                feedback_dialog.dismiss();
                feedback_dialog = null;
            }
        }
    };

    /**
     * Hides the reservation panel and also removes the walking route drawn for it, since the route
     * belongs to the panel's car or point.
     */
    private void hideAppointLayout() {
        layout_appointment.setVisibility(View.GONE);
        if (walkingRouteOverlay != null) {
            walkingRouteOverlay.removeFromMap();
        }
    }

    /**
     * Fills the reservation panel from a car and sets user_status from its reservation, which is
     * either none, expired, the user's own or another user's. It also sets car_id, so a later
     * doAppoint acts on this car.
     */
    private void updateAppointLayout(NearCarModel nearCarModel) {
        tv_code.setText(nearCarModel.getCode());
        car_id = nearCarModel.getId();
        showElectricityQuantity(nearCarModel.getElectricity_quantity());
        //已预约
        if (nearCarModel.getAppoint_member_id() != 0) {
            long diff = 0;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = sdf.parse(nearCarModel.getAppoint_time());
                long startDate = date.getTime();
                //预约有效期15分钟
                diff = startDate + 900000L - System.currentTimeMillis();
                // An expired reservation is shown as free and reservable, and user_status is left
                // unchanged.
                if (diff <= 0) {
                    rl_status.setVisibility(View.VISIBLE);
                    rl_appointting.setVisibility(View.GONE);
                    btn_appoint.setText(R.string.layout_appointment_doappoint_lbl);
                    btn_appoint.setEnabled(true);
                    return;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (nearCarModel.getAppoint_member_id() == MyApplication.getInstance().getUserModel().getId()) {//自己的预约
                user_status = 1;
                rl_status.setVisibility(View.GONE);
                rl_appointting.setVisibility(View.VISIBLE);
                btn_appoint.setEnabled(true);
                btn_appoint.setText("取消预约");
                // The countdown resumes from the remaining time, so a reservation restored through
                // getAppointCarSuccess shows the real time left instead of a full 15 minutes.
                setCountDownTimer(diff);
            } else {//别人的预约
                // Another user's reservation leaves this user idle; the countdown appears on the
                // disabled button until it ends.
                user_status = 0;
                rl_status.setVisibility(View.VISIBLE);
                rl_appointting.setVisibility(View.GONE);
                btn_appoint.setEnabled(false);
                setCountDownTimer(diff);
            }
        } else {//没有预约
            rl_status.setVisibility(View.VISIBLE);
            rl_appointting.setVisibility(View.GONE);
            btn_appoint.setEnabled(true);
            btn_appoint.setText(R.string.layout_appointment_doappoint_lbl);
        }
    }


    /*************************
     * 预约车辆成功回调
     ********************/
    @Override
    public void doAppointSuccess(AppointModel model) {
        // Enters the reserving state with a full 900000 ms countdown. The reserved car in the
        // cached list then gets this user's id and the server's creation time, and only that car
        // is redrawn, so the other car markers disappear.
        user_status = 1;
        appoint_id = model.getId();
        rl_status.setVisibility(View.GONE);
        rl_appointting.setVisibility(View.VISIBLE);
        btn_appoint.setEnabled(true);
        btn_appoint.setText("取消预约");
        setCountDownTimer(900000L);
        for (NearCarModel nearCarModel : nearCarModelList) {
            if (model.getCar_id() != nearCarModel.getId()) {
                continue;
            }
            nearCarModel.setAppoint_member_id(MyApplication.getInstance().getUserModel().getId());
            nearCarModel.setAppoint_time(model.getCreated_date());
            removeCars();
            showCarPosition(nearCarModel.getBaidu_lat(), nearCarModel.getBaidu_lng(), nearCarModel.getCode());
            break;
        }
    }

    /*************************
     * 预约车辆失败回调
     ********************/
    @Override
    public void doAppointFail(String msg) {
        ToastUtil.showShort(mActivity, msg);
    }

    /*************************
     * 取消预约车辆成功回调
     ********************/
    @Override
    public void cancelAppointSuccess() {
        // Clears the reservation, resets the cached car's reservation fields, and re-runs
        // showCarListOnClick to bring back the nearby cars. The timer is cancelled so its onFinish
        // does not later show the expiry notice for a reservation that was cancelled.
        user_status = 0;
        appoint_id = 0;
        hideAppointLayout();
        for (NearCarModel nearCarModel : nearCarModelList) {
            if (car_id != nearCarModel.getId()) {
                continue;
            }
            nearCarModel.setAppoint_member_id(0);
            nearCarModel.setAppoint_time("");
            break;
        }
        showCarListOnClick();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    //查询预约的车辆
    @Override
    public void getAppointCarSuccess(AppointModel model) {
        // A null model means there is no active reservation and leaves everything unchanged.
        // Otherwise the car is fetched, and because user_status is 1, its detail result fills the
        // panel and draws the route.
        if (model != null) {
            mvpPresenter.getCarByID(model.getCar_id());
            user_status = 1;
            appoint_id = model.getId();
            layout_appointment.setVisibility(View.VISIBLE);
        }
    }

    @OnClick(R.id.top_edit)
    protected void returnCarOnClick() {
        if (dialog_returnCar != null) {
            dialog_returnCar.show();
        } else {
            dialog_returnCar = new MaterialDialog.Builder(mActivity)
                    .title("提示")
                    .content("请问您确定要还车么")
                    .positiveText("立即还车")
                    .neutralText("取消")
                    .autoDismiss(true)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            showAlertDialog("正在查询还车点数据");
                            // When the cache is empty, isQueryReturnPoints sends the query result
                            // straight into matchReturnPoint instead of drawing markers.
                            if (returnPoints == null || returnPoints.size() == 0) {
                                isQueryReturnPoints = true;
                                mvpPresenter.getNearRuturnPoint(mCurrentLon, mCurrentLat);
                            } else {
                                matchReturnPoint();
                            }
                        }
                    }).show();
        }
    }

    @OnClick(R.id.tv_breakdown_order_layout)
    protected void showBreakdown() {
        BreakdownActivity.startActivity(mActivity, orderModel.getCar_id());

    }

    /**
     * Only a fix inside one of returnPoints goes on to close the car. Otherwise the progress
     * dialog is dismissed and a failure dialog is shown. The position tested is the phone's fix
     * from the location listener.
     */
    private void matchReturnPoint() {
        if (isPolygonContainsPoint(mCurrentLat, mCurrentLon)) {
            showAlertDialog("正在关闭电动车");
            Log.d(TAG, "在还车点内");
            closeCar();
        } else {
            materialDialog.dismiss();
            showFailedDialog("抱歉", "车辆未位于还车点范围中，无法还车");
            Log.d(TAG, "不在还车点");
        }
    }

    private void scanOnClick() {
        // Checks the account before scanning: when neither getIsmyj() nor getBzj_state() is 1, the
        // user is sent to AuthActivity; when getIsmyj() is 0 and the balance is below zero, to
        // top-up. A balance of exactly 0 passes.
        if (MyApplication.getInstance().getUserModel().getIsmyj() != 1 && MyApplication.getInstance().getUserModel().getBzj_state() != 1) {//未缴纳保证金
            new MaterialDialog.Builder(mActivity)
                    .title("提示")
                    .content("您还未缴纳押金")
                    .positiveText("前往缴纳")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            AuthActivity.startActivity(mActivity);
                        }
                    }).show();
        } else if (MyApplication.getInstance().getUserModel().getIsmyj() == 0 && MyApplication.getInstance().getUserModel().getBalance() < 0) {//非免押金用户的余额不足
            new MaterialDialog.Builder(mActivity)
                    .title("提示")
                    .content("您的余额不足")
                    .positiveText("前往充值")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            showPayment(MyApplication.getInstance().getUserModel().getToken());
                        }
                    }).show();
        } else {
            // If Bluetooth is off, it is requested with code 13, so onActivityResult opens the
            // scanner once Bluetooth is on.
            if (!DeviceUtil.checkBlueTooth()) {
                Intent openBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(openBT, 13);
            } else {
                Intent intent = new Intent(getActivity(), ScanActivity.class);
                intent.putExtra("requestCode", 10);
                startActivityForResult(intent, 10);
            }
        }
    }


    /**
     * Sets user_status to 3 so the power-off callbacks know a return is under way. If Bluetooth is
     * off, it is requested with code 11, and onActivityResult calls poweroff once it is enabled.
     */
    private void closeCar() {
        Log.d(TAG, "关闭电动车，car_id=" + car_id);
        user_status = 3;
        if (!DeviceUtil.checkBlueTooth()) {
            Intent openBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(openBT, 11);
        } else {
            poweroff();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        double x = sensorEvent.values[SensorManager.DATA_X];
        if (Math.abs(x - lastX) > 1.0) {
            mCurrentDirection = (int) x;
            locData = new MyLocationData.Builder()
                    .accuracy(mCurrentAccracy)
                    .direction(mCurrentDirection)
                    .latitude(mCurrentLat)
                    .longitude(mCurrentLon).build();
            baiduMap.setMyLocationData(locData);
        }
        lastX = x;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {

    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {
        hideProgressDialog();
        hideAlertDialog();
    }

    @Override
    public void onFailure(int code, String msg) {
        ToastUtil.showShort(mActivity, msg);
    }

    /***********************************
     * 获取附近车辆成功回调
     *****************************/
    @Override
    public void getNearCarsSuccess(List<NearCarModel> nearCarModels) {
        // Clears every overlay on the map before drawing one marker per car, then keeps the list
        // for marker taps and reservation updates.
        baiduMap.clear();
        for (NearCarModel model : nearCarModels) {
            showCarPosition(model.getBaidu_lat(), model.getBaidu_lng(), model.getCode());
        }
        nearCarModelList = nearCarModels;
    }

    /***********************************
     * 获取车辆详细信息成功回调
     *****************************/
    @Override
    public void getCarDetailSuccess(NearCarModel nearCarModel) {
        // Handles a car-detail result by current state. With an open order it refreshes the
        // battery, reschedules the periodic refresh and draws the rented-car marker. While
        // reserving it fills the panel and routes to the car. While starting a rental it sets up
        // Bluetooth and checks the vehicle, which leads on to rentalCar. In other states only
        // car_id changes.
        car_id = nearCarModel.getId();
        if (orderModel != null) {
            // With no current device, the order was found through getNotOverOrderSuccess rather
            // than a scan. The device is therefore rebuilt from the car code, tracking is started,
            // and its key is fetched; getKeyByCodeSuccess then fills in the MAC and key and calls
            // setAuthCode.
            if (MyApplication.getInstance().getCurrentRkCCUDevice() == null) {//再次进来
                RkCCUDevice rkCCUDevice = new RkCCUDevice();
                rkCCUDevice.setSn(nearCarModel.getCode());
                MyApplication.getInstance().setCurrentRkCCUDevice(rkCCUDevice);
                MyApplication.getInstance().startTrace(MyApplication.getInstance().getCurrentRkCCUDevice().getSn());
                MyApplication.getInstance().startGather();
                mvpPresenter.getKeyByCode(rkCCUDevice.getSn(), MyApplication.getInstance().getUserModel().getToken());
            }
            showElectricityQuantity(nearCarModel.getElectricity_quantity());
            // Any pending refresh is dropped before scheduling, so only one refresh chain runs;
            // every task run re-queries the car.
            mHanlder.removeCallbacks(task);
            mHanlder.postDelayed(task, 60000);
            // The marker is drawn only once here; later positions come through carPosReceiver,
            // which replaces it.
            if (marker_order == null) {
                LatLng point = new LatLng(nearCarModel.getBaidu_lat(), nearCarModel.getBaidu_lng());
                OverlayOptions option = new MarkerOptions().position(point).animateType(MarkerOptions.MarkerAnimateType.jump).icon(bitmap_order_ic);
                marker_order = (Marker) baiduMap.addOverlay(option);
            }
            hideLoading();
        } else if (1 == user_status) {//预约
            updateAppointLayout(nearCarModel);
            showElectricityQuantity(nearCarModel.getElectricity_quantity());
            LatLng myPosition = new LatLng(mCurrentLat, mCurrentLon);
            LatLng markerPosition = new LatLng(nearCarModel.getBaidu_lat(), nearCarModel.getBaidu_lng());
            PlanNode stNode = PlanNode.withLocation(myPosition);
            PlanNode enNode = PlanNode.withLocation(markerPosition);
            routePlanSearch.walkingSearch(new WalkingRoutePlanOption().from(stNode).to(enNode));
            hideLoading();
        } else if (2 == user_status) {//用车
            showElectricityQuantity(nearCarModel.getElectricity_quantity());
            // setAuthCode creates and stores the Bluetooth client that getCarStatus reads from the
            // application, so it must run first.
            setAuthCode();
            getCarStatus(nearCarModel.getId());
        }
    }

    @Override
    public void rentalCarSuccess(RentalCarModel rentalCarModel) {
        hideAppointLayout();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        orderModel = new OrderModel();
        orderModel.setCar_id(rentalCarModel.getCar_id());
        orderModel.setId(rentalCarModel.getId());
        layout_order.setVisibility(View.VISIBLE);
        top_returnCar.setText("还车");
        top_returnCar.setVisibility(View.VISIBLE);
        // The button starts in the off state; poweron moves it to STATE_POWERON only when the
        // result reports success.
        changeBtnState(STATE_POWEROFF);
        poweron();
        MyApplication.getInstance().startTrace(MyApplication.getInstance().getCurrentRkCCUDevice().getSn());
        MyApplication.getInstance().startGather();
        // The first refresh comes after 60000 ms; after that, task repeats every 300000 ms.
        mHanlder.postDelayed(task, 60000);
        hideLoading();
        if (!TextUtils.isEmpty(MyApplication.getInstance().getUserModel().getMf_time()) && TimeUtil.isFutureTime(MyApplication.getInstance().getUserModel().getMf_time())) {
            rl_freetime.setVisibility(View.VISIBLE);
            String result = TimeUtil.timeSpanFormat(MyApplication.getInstance().getUserModel().getMf_time());
            if (TextUtils.isEmpty(result)) {
                tv_freetime.setVisibility(View.GONE);
            }
            tv_freetime.setText(result);
            tv_freetime.setVisibility(View.VISIBLE);
        } else {
            rl_freetime.setVisibility(View.GONE);
        }
        // The subscription is made only when the message client exists; otherwise no messages for
        // this car are received during the order.
        if (MQTTHelper.getInstance().getMqttAndroidClient() != null) {
            MQTTHelper.getInstance().subscribeCar(orderModel.getCar_id());
        }

    }

    /********************
     * 还车成功
     *************/
    @Override
    public void returnCarSuccess(OrderModel orderModel) {
        // Tears down the ride once the server confirms the return: it clears the order, the
        // rented-car marker, the current device and tracking, turns Bluetooth off, resets the
        // state and the button, stops the refresh, and opens the order detail screen.
        ToastUtil.showShort(mActivity, "还车成功");
        top_returnCar.setVisibility(View.GONE);
        this.orderModel = null;
        if (marker_order != null)
            marker_order.remove();
        MyApplication.getInstance().setCurrentRkCCUDevice(null);
        MyApplication.getInstance().stopTrace();
        if (DeviceUtil.checkBlueTooth()) {
            DeviceUtil.closeBlueTooth();
        }
        user_status = 0;
        car_id = 0;
        layout_appointment.setVisibility(View.GONE);
        layout_order.setVisibility(View.GONE);
        mHanlder.removeCallbacks(task);
        changeBtnState(STATE_SCAN);
        hideAlertDialog();
        // This orderModel is the parameter, the order returned by the server, and not the field
        // that was cleared above.
        Fragment_OrderDetail fragment_orderFinish = Fragment_OrderDetail.newInstance(orderModel, 0);
        getFragmentManager().beginTransaction()
                .add(R.id.content_fragment, fragment_orderFinish, fragment_orderFinish.getClass().getSimpleName())
                .addToBackStack(fragment_orderFinish.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getMQTTSuccess() {
        top_returnCar.setVisibility(View.GONE);
        orderModel = null;
        marker_order.remove();
        MyApplication.getInstance().setCurrentRkCCUDevice(null);
        MyApplication.getInstance().stopTrace();
        user_status = 0;
        car_id = 0;
        layout_appointment.setVisibility(View.GONE);
        layout_order.setVisibility(View.GONE);
        mHanlder.removeCallbacks(task);
        changeBtnState(STATE_SCAN);
        hideAlertDialog();
    }

    /*用车中*/
    @Override
    public void getNotOverOrderSuccess(OrderModel orderModel) {
        // Restores the riding state for an open order found on resume. It stores the order, shows
        // elapsed minutes and fee, and fetches the car so getCarDetailSuccess can rebuild the
        // device and draw the marker. A null order leaves the screen as it is.
        if (orderModel != null) {
            this.orderModel = orderModel;
            user_status = 2;
            layout_order.setVisibility(View.VISIBLE);
            tv_time_carstatus.setText(String.valueOf(orderModel.getNow_min()));
            tv_fee_carstatus.setText(String.valueOf(orderModel.getNow_fee()));
            mvpPresenter.getCarByID(orderModel.getCar_id());
            // The button is set to the off state, so the first tap sends power-on.
            changeBtnState(STATE_POWEROFF);

            top_returnCar.setText("还车");
            top_returnCar.setVisibility(View.VISIBLE);
            top_advert.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(MyApplication.getInstance().getUserModel().getMf_time()) && TimeUtil.isFutureTime(MyApplication.getInstance().getUserModel().getMf_time())) {
                rl_freetime.setVisibility(View.VISIBLE);
                String result = TimeUtil.timeSpanFormat(MyApplication.getInstance().getUserModel().getMf_time());
                if (TextUtils.isEmpty(result)) {
                    tv_freetime.setVisibility(View.GONE);
                }
                // The free-time text is formatted into free_time_date, and the inserted part is
                // coloured by finding the first occurrence of result with indexOf.
                String string_sales = String.format(getResources().getString(R.string.free_time_date), result);
                SpannableStringBuilder style = new SpannableStringBuilder(string_sales);
                style.setSpan(new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.red_500)), string_sales.indexOf(result), string_sales.indexOf(result) + result.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                tv_freetime.setText(style);
                tv_freetime.setVisibility(View.VISIBLE);
            } else {
                rl_freetime.setVisibility(View.GONE);
            }
            if (MQTTHelper.getInstance().getMqttAndroidClient() != null) {
                MQTTHelper.getInstance().subscribeCar(this.orderModel.getCar_id());
            }
        }
    }

    @Override
    public void getAdvertSuccess(List<AdvertModel> advertModels) {
        if (advertModels != null) {
            this.advertModels = advertModels;
            top_advert.setVisibility(View.VISIBLE);
        }

    }

    @OnClick(R.id.top_advert)
    protected void advertOnClick() {
        Advert_DialogFragment.newInstance((ArrayList<AdvertModel>) advertModels).show(getFragmentManager(), "Advert_DialogFragment");
    }

    @Override
    public void getKeyByCodeSuccess(MacAddressModel macAddressModel) {
        macAddressModel.setMac2(macAddressModel.getMac2().toUpperCase());
        MyApplication.getInstance().getCurrentRkCCUDevice().setMacAddress(macAddressModel.getMac2());
        MyApplication.getInstance().getCurrentRkCCUDevice().setAuthCode(macAddressModel.getKey());
        setAuthCode();
    }

    @Override
    public void getNearRuturnPointSuccess(final List<ReturnPoint> returnPointList) {
        this.returnPoints = returnPointList;
        // A pending return takes priority and draws no markers; the flag is cleared after matching
        // so the next query result draws markers again.
        if (isQueryReturnPoints) {
            matchReturnPoint();
            isQueryReturnPoints = false;
        } else if (isAdded() && img_park_bottom.isSelected()) {
            removeReturnPoint();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (ReturnPoint returnPoint : returnPointList) {
                        LatLng point = new LatLng(returnPoint.getCenter_lat(), returnPoint.getCenter_lng());
                        MarkerOptions option = new MarkerOptions().position(point).animateType(MarkerOptions.MarkerAnimateType.jump).icon(bitmap_park_ic);
                        Marker marker = (Marker) baiduMap.addOverlay(option);
                        // The park: prefix lets the marker click handler tell return points apart
                        // from cars, whose titles are bare codes.
                        marker.setTitle("park:" + returnPoint.getId());
                        returnPoint_Markers.add(marker);
                    }
                }
            }).start();
        }
    }

    private void removeReturnPoint() {
        for (Marker marker : returnPoint_Markers) {
            marker.remove();
        }
        returnPoint_Markers.clear();
    }


    /**
     * Creates a new Bluetooth client with queue size 1, stores it in the application, and
     * registers obtainAuthCode as the source of the auth code; auth results are only logged.
     * Exceptions are logged and not rethrown, so if create throws, the previously stored client
     * stays in place.
     */
    private void setAuthCode() {
        BleLog.setDEBUG(true);
        try {
            RkBluetoothClient rkBluetoothClient = RkBluetoothClient.create(mActivity);
            rkBluetoothClient.setQueueSize(1);
            MyApplication.getInstance().setRkBluetoothClient(rkBluetoothClient);
            MyApplication.getInstance().getRkBluetoothClient().getRk4103ApiService().setAuthCodeCreator(new AuthCodeCreator() {
                @Override
                public void getAuthCode(AuthCodeDeliverer callBack) {
                    obtainAuthCode(callBack);
                }
            });
            MyApplication.getInstance().getRkBluetoothClient().observeAuthResult()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<AuthResult>() {
                        @Override
                        public void call(AuthResult authResult) {
                            Log.d("setAuthCode", authResult.getResultDesc());
                            if (authResult.isSuccess()) {

                            } else {

                            }
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Gives the client the current device's auth code, which comes either from the scan or from
     * the key lookup, each time the client asks for it.
     */
    private void obtainAuthCode(final AuthCodeDeliverer callBack) {
        Log.d("obtainAuthCode", MyApplication.getInstance().getCurrentRkCCUDevice().getAuthCode());
        callBack.postAuthCode(MyApplication.getInstance().getCurrentRkCCUDevice().getAuthCode(), 0, null);
    }


    /**
     * Sends power-on to the current device's MAC on an IO thread and handles the result on the
     * main thread. Success moves the button to STATE_POWERON, a result without success only closes
     * the dialog, and an error shows a failure dialog.
     */
    private void poweron() {
        showAlertDialog("正在尝试开启电驴");
        MyApplication.getInstance().getRkBluetoothClient().getRk4103ApiService()
                .powerOn(MyApplication.getInstance().getCurrentRkCCUDevice().getMacAddress())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RemoteControlResult>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        showFailedDialog("很抱歉", "开启电驴失败，如果您多次尝试开启失败，请联系客服");
                        Log.e("poweron", "onError");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(RemoteControlResult remoteControlResult) {
                        hideLoading();
                        if (remoteControlResult.isSuccess()) {
                            Log.d("poweron", "success");
                            changeBtnState(STATE_POWERON);
                        }
                    }
                });
    }

    /**
     * Sends power-off the same way. Any result, whether it reports success or not, sets the button
     * to STATE_POWEROFF; during a return, an error or an unsuccessful result calls
     * powerOffFailedOnReturn.
     */
    private void poweroff() {
        showAlertDialog("正在关闭电动车");
        MyApplication.getInstance().getRkBluetoothClient().getRk4103ApiService()
                .powerOff(MyApplication.getInstance().getCurrentRkCCUDevice().getMacAddress())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<RemoteControlResult>() {
                    @Override
                    public void onCompleted() {

                    }


                    @Override
                    public void onError(Throwable e) {
                        hideLoading();
                        if (3 == user_status) {
                            powerOffFailedOnReturn();
                        }
                        Log.e("poweroff", "error");
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(RemoteControlResult remoteControlResult) {
                        Log.d("poweroff", remoteControlResult.isSuccess() + "");
                        hideLoading();
                        changeBtnState(STATE_POWEROFF);
                        if (3 == user_status) {
                            // Returning the car is sent to the server only after a successful
                            // power-off result arrives while user_status is 3.
                            if (remoteControlResult.isSuccess()) {
                                mvpPresenter.returnCar(MyApplication.getInstance().getUserModel().getToken(), orderModel.getId());
                            } else {
                                powerOffFailedOnReturn();
                            }
                        }
                    }
                });
    }

    /**
     * A failed or refused power-off during return drops back to riding so the user can retry;
     * the order stays open.
     */
    private void powerOffFailedOnReturn() {
        new MaterialDialog.Builder(mActivity)
                .title("提示")
                .content("电动车关闭失败，请您再次尝试关闭电动车后再进行还车操作")
                .positiveText("知道了")
                .show();
        user_status = 2;
    }

    /**
     * Reads the vehicle status over Bluetooth as a connection check before renting. Any status
     * value leads to rentalCar for the given id, since the status content is not inspected. An
     * error shows a retry message and ends loading.
     */
    private void getCarStatus(final int id) {
        showAlertDialog("正在检测车辆");
        MyApplication.getInstance().getRkBluetoothClient().getRk4103ApiService()
                .getVehicleStatus(MyApplication.getInstance().getCurrentRkCCUDevice().getMacAddress())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<VehicleStatus>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d(TAG, "getCarStatus");
                        showFailedDialog(null, "车辆连接失败，请重试");
                        hideLoading();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(VehicleStatus vehicleStatus) {
                        mvpPresenter.rentalCar(MyApplication.getInstance().getUserModel().getToken(), id);
                    }
                });
    }

    /**
     * Reuses the single indeterminate progress dialog, changing only its text, so overlapping
     * steps share one dialog.
     */
    private void showAlertDialog(String msg) {
        if (materialDialog == null) {
            materialDialog = new MaterialDialog.Builder(mActivity).progress(true, 0).build();
        }
        materialDialog.setContent(msg);
        materialDialog.show();
    }

    private void hideAlertDialog() {
        if (materialDialog != null && materialDialog.isShowing()) {
            materialDialog.dismiss();
        }
    }

    /**
     * Returns true when the point lies inside any return point. Type 2 is tested as a circle with
     * the int-truncated radius, and every other type as a polygon from the JSON point list,
     * skipping points whose list parses to null. Stops at the first match. It needs returnPoints
     * loaded, which returnCarOnClick arranges.
     */
    private boolean isPolygonContainsPoint(double lat, double lng) {
        Log.d(TAG, "遍历查询是否在某一个还车点内");
        LatLng carPos = new LatLng(lat, lng);
        boolean result = false;
        for (ReturnPoint returnPoint : returnPoints) {
            if (returnPoint.getType() == 2) {
                if (SpatialRelationUtil.isCircleContainsPoint(new LatLng(returnPoint.getCircle_lat(), returnPoint.getCircle_lng()), (int) returnPoint.getRadius(), carPos)) {
                    result = true;
                    break;
                }
            } else {
                List<Points> retList = new Gson().fromJson(returnPoint.getPoints(), new TypeToken<List<Points>>() {
                }.getType());
                if (retList == null) {
                    continue;
                }
                List<LatLng> pts = new ArrayList<>();
                for (Points point : retList) {
                    LatLng latLng = new LatLng(point.getLat(), point.getLng());
                    pts.add(latLng);
                }
                if (SpatialRelationUtil.isPolygonContainsPoint(pts, carPos)) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    //btn_state:0、扫码用车，1、关闭电驴，2、启动电驴
    private void changeBtnState(int state) {
        // Stores the state and updates the bottom button's label and left icon; the label names
        // the action a tap will perform. Any other value is stored but leaves the button's look
        // unchanged.
        btn_state = state;
        if (state == STATE_POWEROFF) {
            btn_state = STATE_POWEROFF;
            tv_btn_bottom.setText("启动电驴");
            tv_btn_bottom.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.bottom_poweroff), null, null, null);
        } else if (state == STATE_POWERON) {
            btn_state = STATE_POWERON;
            tv_btn_bottom.setText("关闭电驴");
            tv_btn_bottom.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.bottom_poweron), null, null, null);
        } else if (state == STATE_SCAN) {
            btn_state = STATE_SCAN;
            tv_btn_bottom.setText("扫码用车");
            tv_btn_bottom.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.scan), null, null, null);
        }
    }

    @Override
    public void onGetWalkingRouteResult(WalkingRouteResult result) {
        if (walkingRouteOverlay != null) {
            walkingRouteOverlay.removeFromMap();
        }
        if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
            return;
        }
        if (result.getRouteLines().size() >= 1) {
            walkingRouteOverlay = new WalkingRouteOverlay(baiduMap);
            walkingRouteOverlay.setData(result.getRouteLines().get(0));
            walkingRouteOverlay.addToMap();
            walkingRouteOverlay.zoomToSpan();
        }
    }

    /**
     * Only walking searches are started in this class, so the other route callbacks stay empty.
     */
    @Override
    public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {

    }

    @Override
    public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {

    }

    @Override
    public void onGetDrivingRouteResult(DrivingRouteResult drivingRouteResult) {

    }

    @Override
    public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {

    }

    @Override
    public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {

    }

    /**
     * Only reverse geocoding is requested, so forward geocode results are ignored.
     */
    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {

    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {
        // A failed lookup leaves the shown address as it was; a successful one replaces it with
        // the resolved address.
        if (reverseGeoCodeResult == null || reverseGeoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {

        } else {
            tv_caraddress.setText(reverseGeoCodeResult.getAddress());
        }

    }

    /**
     * Shows the breakdown banner for local breakdown broadcasts while the fragment is added and
     * visible. Types 4 and 5 set their own labels; any other type shows the banner with its
     * previous text.
     */
    private BroadcastReceiver breakdownReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && getUserVisibleHint()) {
                int type = intent.getIntExtra("type", 0);
                if (type == 4) {
                    tv_breakdown.setText("车辆故障");
                } else if (type == 5) {
                    tv_breakdown.setText("低电量报警");
                }
                rl_breakdown.setVisibility(View.VISIBLE);

            }
        }
    };

    /**
     * Moves the rented-car marker when a position broadcast arrives for the ordered car while
     * riding. A missing id reads as 0 and missing coordinates as 0.0, and broadcasts for other
     * cars are ignored.
     */
    private BroadcastReceiver carPosReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && getUserVisibleHint() && (orderModel != null && user_status == 2)) {
                int carId = intent.getIntExtra("id", 0);
                double baidu_lat = intent.getDoubleExtra("baidu_lat", 0);
                double baidu_lng = intent.getDoubleExtra("baidu_lng", 0);
                if (carId == orderModel.getCar_id()) {
                    if (marker_order != null) {
                        marker_order.remove();
                        marker_order = null;
                    }
                    LatLng point = new LatLng(baidu_lat, baidu_lng);
                    OverlayOptions option = new MarkerOptions().position(point).animateType(MarkerOptions.MarkerAnimateType.jump).icon(bitmap_order_ic);
                    marker_order = (Marker) baiduMap.addOverlay(option);
                }
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Fragment_MainPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION), SensorManager.SENSOR_DELAY_UI);
        mapView.onResume();
        mvpPresenter.getNotOverOrder(MyApplication.getInstance().getUserModel().getToken());
        mvpPresenter.getAppointCar(MyApplication.getInstance().getUserModel().getToken());
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && drawerLayout.isDrawerOpen(Gravity.START)) {
                        drawerLayout.closeDrawers();
                    }
                }
                // Returns false, so the Back release is not consumed even after the drawer has
                // been closed.
                return false;
            }
        });
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onStop() {
        // Removes the sensor listener that onResume registered, so heading updates stop while the
        // screen is not visible.
        mSensorManager.unregisterListener(this);
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the two receivers that initData registered.
        super.onDestroyView();
        if (breakdownReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(breakdownReceiver);
        }
        if (carPosReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(carPosReceiver);
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // 未获得定位权限时定位客户端未创建
        if (mLocClient != null) {
            mLocClient.stop();
        }
        baiduMap.setMyLocationEnabled(false);
        mapView.onDestroy();
        mapView = null;
        if (top_advert != null) {
            top_advert.setVisibility(View.GONE);
        }
        mHanlder.removeCallbacks(task);
        bitmap_car_ic.recycle();
        bitmap_park_ic.recycle();
        super.onDestroy();
    }

    /**
     * Fetches the top-up page HTML with the user's token and opens it in a web view. Request code
     * 24 makes onActivityResult reload the member when the page returns RESULT_OK.
     */
    public void showPayment(String token) {
        API api = RetrofitService.createRetrofitService(API.class);
        api.showPayment(token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SubscriberCallBack<>(new ApiCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(ResponseBody model) throws IOException {
                        String html = model.string();
                        showPaymentSuccess(html);
                    }

                    @Override
                    public void onFailure(int code, String msg) {
                        showFailedDialog(null, msg);
                    }

                    @Override
                    public void onCompleted() {

                    }
                }));
    }

    public void showPaymentSuccess(String html) {
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("url", "");
        intent.putExtra("title", "充值");
        intent.putExtra("html", html);
        startActivityForResult(intent, 24);
    }

    /*****************
     * 显示电量
     **********/
    private void showElectricityQuantity(int quantity) {
        tv_distance_forecast_appointment.setText(String.valueOf(quantity * 10));
        switch (quantity) {
            case 0:
                Glide.with(this).load(R.drawable.battery_empty).into(img_battery_appointment);
                Glide.with(this).load(R.drawable.battery_empty).into(img_battery_carstatus);
                tv_battery_appointment.setText("0%");
                tv_battery_carstat.setText("0%");
                break;
            case 1:
                Glide.with(this).load(R.drawable.battery_1).into(img_battery_appointment);
                Glide.with(this).load(R.drawable.battery_1).into(img_battery_carstatus);
                tv_battery_appointment.setText("20%");
                tv_battery_carstat.setText("20%");
                break;
            case 2:
                Glide.with(this).load(R.drawable.battery_2).into(img_battery_appointment);
                Glide.with(this).load(R.drawable.battery_2).into(img_battery_carstatus);
                tv_battery_appointment.setText("40%");
                tv_battery_carstat.setText("40%");
                break;
            case 3:
                Glide.with(this).load(R.drawable.battery_2).into(img_battery_appointment);
                Glide.with(this).load(R.drawable.battery_2).into(img_battery_carstatus);
                tv_battery_appointment.setText("60%");
                tv_battery_carstat.setText("60%");
                break;
            case 4:
                Glide.with(this).load(R.drawable.battery_3).into(img_battery_appointment);
                Glide.with(this).load(R.drawable.battery_3).into(img_battery_carstatus);
                tv_battery_appointment.setText("80%");
                tv_battery_carstat.setText("80%");
                break;
            case 5:
                Glide.with(this).load(R.drawable.battery_full).into(img_battery_appointment);
                Glide.with(this).load(R.drawable.battery_full).into(img_battery_carstatus);
                tv_battery_appointment.setText("100%");
                tv_battery_carstat.setText("100%");
                break;
            default:
                Glide.with(this).load(R.drawable.battery_full).into(img_battery_appointment);
                Glide.with(this).load(R.drawable.battery_full).into(img_battery_carstatus);
                tv_battery_appointment.setText("100%");
                tv_battery_carstat.setText("100%");
        }
    }

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void initLocation() {
        mLocClient = new LocationClient(mActivity);
        mLocClient.registerLocationListener(bdAbstractLocationListener);
        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setOpenGps(true);
        locationClientOption.setCoorType("bd09ll");
        mLocClient.setLocOption(locationClientOption);
        mLocClient.start();
        checkGPS();
    }

    /**
     * If GPS is off, offers the settings page (request 14, which re-checks GPS on return);
     * cancelling finishes the activity.
     */
    private void checkGPS() {
        if (!DeviceUtil.isGPSOpen(mActivity)) {
            new MaterialDialog.Builder(mActivity)
                    .title("提示")
                    .content("您必须打开GPS后才能继续使用")
                    .positiveText("立即打开")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 14);
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    mActivity.finish();
                }
            }).show();
        }
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void onLocationPermissionDenied() {
        mActivity.finish();
    }


    /**
     * Stores each fix as the current position and accuracy, pushes it with the last heading to the
     * map, and re-centres at zoom 18, so each fix moves the camera back to the user.
     */
    BDAbstractLocationListener bdAbstractLocationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation location) {
            //mapView 销毁后不在处理新接收的位置
            if (location == null || mapView == null) {
                return;
            }
            mCurrentLat = location.getLatitude();
            mCurrentLon = location.getLongitude();
            mCurrentAccracy = location.getRadius();
            Log.d(TAG, "当前定位到位置: " + mCurrentLon + ";" + mCurrentLat);
            locData = new MyLocationData.Builder()
                    .accuracy(location.getRadius())
                            // 此处设置开发者获取到的方向信息，顺时针0-360
                    .direction(mCurrentDirection)
                    .latitude(location.getLatitude())
                    .longitude(location.getLongitude()).build();
            baiduMap.setMyLocationData(locData);
            LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
            MapStatus.Builder builder = new MapStatus.Builder();
            builder.target(ll).zoom(18.0f);
            baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        }

        @Override
        public void onLocDiagnosticMessage(int i, int i1, String s) {
            super.onLocDiagnosticMessage(i, i1, s);
            Log.d(TAG, i + ";" + i1 + ";" + s);
        }
    };

    /**
     * Handler on the thread that creates the fragment. Message 1 re-queries the car in car_id, and
     * the result arrives in getCarDetailSuccess.
     */
    private Handler mHanlder = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mvpPresenter.getCarByID(car_id);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Sends message 1 and reschedules itself every 300000 ms. rentalCarSuccess and
     * getCarDetailSuccess start it with a 60000 ms delay; returnCarSuccess, getMQTTSuccess and
     * onDestroy remove it.
     */
    private Runnable task = new Runnable() {
        @Override
        public void run() {
            mHanlder.sendEmptyMessage(1);
            mHanlder.postDelayed(this, 300000);
        }
    };

    @NeedsPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
    void shareOnClick() {
        UMImage image = new UMImage(mActivity, R.drawable.main_order_ic);
        UMWeb web = new UMWeb("https://www.invite.example/api/voucher/inviteRegister?id=" + MyApplication.getInstance().getUserModel().getId());
        web.setTitle("邀请好友");//标题
        web.setThumb(image);  //缩略图
        web.setDescription("爱驴代步邀请好友拿红包");//描述
        new ShareAction(mActivity)
                .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN_FAVORITE, SHARE_MEDIA.QQ)
                .withMedia(web)
                .open();
    }
}
