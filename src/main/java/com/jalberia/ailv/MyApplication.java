/*
 * Process-wide state holder. onCreate restores the cached user and the first-launch flag, then
 * starts the map, trace, push, share, WeChat and QQ SDKs. Other code reaches it through the static
 * instance set there. It reads or replaces the logged-in user, and each replacement is written
 * back to the cache. The current lock device and Bluetooth client are kept only in memory. The
 * trace client made in onCreate is later driven by startTrace, startGather and stopTrace.
 */
package com.jalberia.ailv;

import android.app.Application;
import android.content.Intent;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.trace.LBSTraceClient;
import com.baidu.trace.Trace;
import com.garvatec.ble.toolbox.RkBluetoothClient;
import com.jalberia.ailv.activity.LoginActivity;
import com.jalberia.ailv.models.RkCCUDevice;
import com.jalberia.ailv.models.login.UserModel;
import com.jalberia.ailv.util.ACache;
import com.jalberia.ailv.util.ToastUtil;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMShareAPI;

/**
 * 应用：各 SDK 的初始化，登录用户（保存在 ACache 的 "user" 下），当前骑行的车锁和蓝牙客户端，鹰眼轨迹
 */
public class MyApplication extends Application {

    private static final String WX_APP_ID = "YOUR_WECHAT_APP_ID";
    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
    /**
     * 鹰眼服务ID，与订单详情查询轨迹所用的相同
     */
    private static final long TRACE_SERVICE_ID = 139694;

    /**
     * Assigned in onCreate, so getInstance returns null until the application object has been
     * created.
     */
    private static MyApplication instance;

    private UserModel userModel;
    private boolean firstLauncher;
    private IWXAPI iwxapi;
    private Tencent mTencent;
    private LBSTraceClient client;
    private Trace trace;
    private RkCCUDevice currentRkCCUDevice;
    private RkBluetoothClient rkBluetoothClient;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ACache aCache = ACache.get(this);
        userModel = (UserModel) aCache.getAsObject("user");
        // A missing cache entry becomes an empty UserModel, whose null token counts as logged out.
        if (userModel == null) {
            userModel = new UserModel();
        }
        // True only when no "isFirstLauncher" entry is cached; setFirstLauncher changes just this
        // field and writes nothing to the cache.
        firstLauncher = aCache.getAsString("isFirstLauncher") == null;

        SDKInitializer.initialize(this);
        client = new LBSTraceClient(this);
        JPushInterface.init(this);
        UMShareAPI.get(this);
        iwxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID);
        iwxapi.registerApp(WX_APP_ID);
        mTencent = Tencent.createInstance(QQ_APP_ID, this);
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
        // Written under the same key that onCreate reads, so the user survives a restart.
        ACache.get(this).put("user", userModel);
    }

    /**
     * 登录失效：清除登录用户并回到登录页（同时失效的几个请求只回一次）
     */
    public void onLoginFailure() {
        // The first call replaces the user with an empty one, so later calls find no token and
        // return here.
        if (TextUtils.isEmpty(userModel.getToken())) {
            return;
        }
        ToastUtil.showShort(this, "登录失效，请重新登录");
        setUserModel(new UserModel());
        Intent intent = new Intent(this, LoginActivity.class);
        // Required because the activity is started from the application context rather than from
        // an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public boolean isFirstLauncher() {
        return firstLauncher;
    }

    public void setFirstLauncher(boolean firstLauncher) {
        this.firstLauncher = firstLauncher;
    }

    public IWXAPI getIwxapi() {
        return iwxapi;
    }

    public Tencent getmTencent() {
        return mTencent;
    }

    public LBSTraceClient getClient() {
        return client;
    }

    /**
     * 开始记录车辆的轨迹，entityName 为车辆编号
     */
    public void startTrace(String entityName) {
        // Kept in a field so stopTrace can stop the same Trace object; both calls pass no
        // listener.
        trace = new Trace(TRACE_SERVICE_ID, entityName);
        client.startTrace(trace, null);
    }

    public void startGather() {
        client.startGather(null);
    }

    public void stopTrace() {
        client.stopTrace(trace, null);
    }

    public RkCCUDevice getCurrentRkCCUDevice() {
        return currentRkCCUDevice;
    }

    public void setCurrentRkCCUDevice(RkCCUDevice currentRkCCUDevice) {
        this.currentRkCCUDevice = currentRkCCUDevice;
    }

    public RkBluetoothClient getRkBluetoothClient() {
        return rkBluetoothClient;
    }

    public void setRkBluetoothClient(RkBluetoothClient rkBluetoothClient) {
        this.rkBluetoothClient = rkBluetoothClient;
    }
}
