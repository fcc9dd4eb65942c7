/*
 * Connects one app context to the vehicle over Bluetooth and exposes the per-protocol API services
 * built on that link. The constructor builds a single Rk410Ble, wraps it in one RequestQueue,
 * starts the queue, and hands that same queue to all three services. So every request from any
 * service goes through one shared queue and one connection, and queue size, disconnection and
 * state streams act on all of them together.
 */
package com.garvatec.ble.toolbox;

import android.content.Context;

import com.polidea.rxandroidble.RxBleConnection;
import com.garvatec.ble.DeviceNonsupportError;
import com.garvatec.ble.RequestQueue;
import com.garvatec.ble.toolbox.protocol.Rk4102ApiServiceImpl;
import com.garvatec.ble.toolbox.protocol.Rk4103ApiService;
import com.garvatec.ble.toolbox.protocol.Rk4103ApiServiceImpl;
import com.garvatec.ble.toolbox.protocol.Rk410ApiService;
import com.garvatec.ble.toolbox.protocol.Rk410ApiServiceImpl;
import com.garvatec.ble.toolbox.protocol.Rk410Ble;
import com.garvatec.ble.toolbox.protocol.custom.YadeaApiService;
import com.garvatec.ble.toolbox.protocol.custom.YadeaApiServiceImpl;
import com.garvatec.ble.toolbox.protocol.model.AuthResult;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * Rk系列车辆蓝牙通讯客户端
 */

public class RkBluetoothClient {

    private Rk410ApiService mRk410ApiService;
    private YadeaApiService yadeaApiService;
    private Rk4103ApiService rk4103ApiService;
    private RequestQueue mRequestQueue;
    private Rk410Ble ble;

    /**
     * The constructor is private, so this is the only way to get a client, and each call makes a
     * separate Rk410Ble and queue.
     */
    public static RkBluetoothClient create(Context context) {
        return new RkBluetoothClient(context);
    }

    private RkBluetoothClient(Context context) {
        ble = new Rk410Ble(context);
        mRequestQueue = new RequestQueue(ble);
        // The queue is started once, before any service exists, and only after it is bound to ble.
        mRequestQueue.start();

        mRk410ApiService = new Rk410ApiServiceImpl(mRequestQueue);
        // The Yadea service wraps an Rk4102 implementation rather than taking the queue itself,
        // but its requests still reach the same shared queue.
        yadeaApiService = new YadeaApiServiceImpl(new Rk4102ApiServiceImpl(mRequestQueue));
        rk4103ApiService = new Rk4103ApiServiceImpl(mRequestQueue);
    }

    /**
     * 设置请求队列大小
     */
    public void setQueueSize(int size) {
        mRequestQueue.setMaxTaskCount(size);
    }

    /**
     * 关闭连接
     */
    public void disconnect() {
        // Only the link held by ble is closed; the queue and services are left as they are.
        ble.closeConnection();
    }

    /**
     * 蓝牙连接状态
     * @throws DeviceNonsupportError 设备不支持异常
     */
    public Observable<RxBleConnection.RxBleConnectionState> observeConnectionStateChanges() throws DeviceNonsupportError {
        return ble.observeConnectionStateChanges();
    }

    /**
     * 蓝牙认证结果
     */
    public PublishSubject<AuthResult> observeAuthResult() {
        // Returns the subject that ble holds, so every caller subscribes to the same auth stream.
        return ble.getAuthResultSubject();
    }

    /**
     * Rk410 协议接口
     */
    public Rk410ApiService getRk410ApiService() {
        return mRk410ApiService;
    }

    /**
     * Yadea 车型协议接口
     */
    public YadeaApiService getYadeaApiService() {
        return yadeaApiService;
    }

    /**
     * Rk4103 协议接口
     */
    public Rk4103ApiService getRk4103ApiService() {
        return rk4103ApiService;
    }
}
