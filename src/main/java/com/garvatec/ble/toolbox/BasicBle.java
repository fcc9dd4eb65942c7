/*
 * Runs one BLE request at a time over RxAndroidBle and blocks the caller until a matching
 * response, an error or a timeout arrives. performRequest resolves the request's target to a
 * device. When that device differs from the current one, it asks the request's auth-code creator
 * for credentials, and the callback goes through permission, scan, connection and notification
 * setup before releasing a semaphore. Once connected, it reads or writes the target characteristic
 * and waits on this object's monitor, while postResponse and postError fill the shared
 * responseContents and throwable fields and call notifyAll. Subclasses choose the notification
 * UUIDs, the authentication and which incoming values count as the response.
 */
package com.garvatec.ble.toolbox;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;

import com.polidea.rxandroidble.RxBleClient;
import com.polidea.rxandroidble.RxBleConnection;
import com.polidea.rxandroidble.RxBleDevice;
import com.polidea.rxandroidble.RxBleScanResult;
import com.polidea.rxandroidble.utils.ConnectionSharingAdapter;
import com.garvatec.ble.BleError;
import com.garvatec.ble.BleLog;
import com.garvatec.ble.DeviceNonsupportError;
import com.garvatec.ble.TimeoutError;
import com.garvatec.ble.BleNetwork;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.HexUtil;
import com.garvatec.ble.BaseRequest;
import com.garvatec.ble.RetryPolicy;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.util.UUID;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;

/**
 * 对于蓝牙发送的最基本操作
 */
public abstract class BasicBle implements BleNetwork {

    protected Context context;
    /**
     * Below API 18 (JELLY_BEAN_MR2) rxBleClient stays null, so performRequest throws
     * DeviceNonsupportError and observeConnectionStateChanges refuses.
     */
    public BasicBle(Context context) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            rxBleClient = RxBleClient.create(context);
        }
    }

    /**
     * Written by callbacks on other threads and read by performRequest after its wait; both are
     * cleared before each round, so a null pair after waiting means a timeout.
     */
    protected byte[] responseContents;
    protected Throwable throwable;

    protected BaseRequest<?> request;
    protected Observable<RxBleConnection> connectionObservable;

    private RxBleClient rxBleClient;
    private RxBleDevice bleDevice;
    /**
     * Starts at DISCONNECTED and mirrors the device once connectAndEnableNotification subscribes
     * it to the device's state changes.
     */
    private final BehaviorSubject<RxBleConnection.RxBleConnectionState> connectionStateSubject =
            BehaviorSubject.create(RxBleConnection.RxBleConnectionState.DISCONNECTED);
    /**
     * Each emission ends the current connectionObservable through takeUntil, dropping the shared
     * link.
     */
    private PublishSubject<Void> disconnectTriggerSubject = PublishSubject.create();

    /**
     * UUIDs whose notifications are subscribed after connecting; null or empty means none.
     */
    protected abstract String[] notificationUUIDs();
    /**
     * Called once the shared connection exists. Unless ssid is null and there are no notification
     * UUIDs, nothing else in this class releases authSemaphore after connecting, so without a
     * release here performRequest's 35-second wait expires.
     */
    protected abstract void dealAuth(String ssid, int remainAttempts, Semaphore authSemaphore);
    /**
     * Filters every read, write and notification value; only accepted values become
     * responseContents and wake performRequest. Channel is 1 for reads, 0 for writes, 2 for
     * notifications.
     */
    protected abstract boolean effectiveResponse(String uuid, int channel, byte[] value);

    /**
     * Retry this request if allowed, otherwise it times out.
     */
    private static void attemptRetryOnException(String logPrefix, BaseRequest<?> request,
            BleError exception) throws BleError {
        RetryPolicy retryPolicy = request.getRetryPolicy();
        final int oldTimeout = request.getTimeoutMs();

        try {
            // The policy either allows another attempt or throws; on a throw the give-up marker is
            // added and the error leaves performRequest.
            retryPolicy.retry(exception);
        } catch (BleError e) {
            request.addMarker(
                    String.format("%s-timeout-giveup [timeout=%s]", logPrefix, oldTimeout));
            throw e;
        }
        request.addMarker(String.format("%s-retry [timeout=%s]", logPrefix, oldTimeout));
    }

    @Override
    public synchronized BleResponse performRequest(BaseRequest<?> request) throws BleError {

        // Kept in a field because the callbacks and the read/write helpers take the target and
        // write value from it.
        this.request = request;
        // Record the time.
        long requestStart = SystemClock.elapsedRealtime();
        try {
            // Each round either switches device, performs one transfer, or clears bleDevice so the
            // next round reconnects; the loop ends only by return or throw.
            while (rxBleClient != null) {
                RxBleDevice connectedDevice;
                connectedDevice = rxBleClient.getBleDevice(BleTarget.address(this.request.getTarget()));
                // A different device object, including after bleDevice was cleared, first tears
                // down the old connection, then blocks until the auth path connects or fails.
                if (bleDevice != connectedDevice) {
                    triggerDisconnect();
                    bleDevice = connectedDevice;
                    responseContents = null;
                    throwable = null;
                    // Starts with no permits, so tryAcquire below blocks until the auth path
                    // releases one.
                    final Semaphore authSemaphore = new Semaphore(0);
                    // onAuthCode either records the creator's error or runs the permission, scan
                    // and connect steps; each failure path releases authSemaphore.
                    this.request.getAuthCodeCreator().getAuthCode((ssid, remainAttempts, exception) -> onAuthCode(authSemaphore, ssid, remainAttempts, exception));
                    // 最慢大概花费三个周期，一个授予蓝牙权限，一个扫描设备，一个建立连接
                    if (!authSemaphore.tryAcquire(35000,TimeUnit.MILLISECONDS)) {
                        // The 35 seconds cover the 5-second permission step, the 5-second scan and
                        // the connection.
                        throwable = new TimeoutException();
                    }
                    if (throwable != null) {
                        if (throwable instanceof BleError) {
                            throw ((BleError) throwable);
                        } else {
                            throw new BleError(throwable);
                        }
                    }
                    // On the next round the device matches; if the link is not yet CONNECTED,
                    // bleDevice is cleared and the connection is rebuilt.
                    continue;
                }

                if (isConnected()) {
                    // Reset for every event round-trip.
                    responseContents = null;
                    throwable = null;
                    if (BleLog.isDEBUG()) {
                        String realUUID = BleTarget.characteristic(this.request.getTarget());
                        int channel = this.request.getMethod();
                        byte[] value = this.request.getWriteValue();
                        // Only the first dash-separated segment of the UUID is logged, e.g.
                        // "0000ffe1" for "0000ffe1-0000-1000-8000-00805f9b34fb".
                        BleLog.d("uuid:%s channel:%s value:%s", (realUUID != null && realUUID.split("-").length > 0)?realUUID.split("-")[0]:"", channel, (value != null)?HexUtil.bytesToHex(value):"");
                    }
                    // Method 0 reads and 1 writes; any other value sends nothing and relies on a
                    // notification accepted by effectiveResponse, or it times out.
                    switch (this.request.getMethod()) {
                        case 0:
                            connectionObservable.flatMap(this::readRequestCharacteristic)
                                    .subscribe(this::onReadResponse, this::postError);
                            break;
                        case 1:
                            connectionObservable.flatMap(this::writeRequestCharacteristic)
                                    .subscribe(this::onWriteResponse, this::postError);
                            break;
                    }
                    // wait releases the monitor so the synchronized postResponse and postError can
                    // run and notifyAll. A timeout of 0 waits indefinitely. Returning with both
                    // fields still null counts as a timeout.
                    wait(this.request.getTimeoutMs());
                    if (responseContents == null && throwable == null) {
                        throwable = new TimeoutException();
                    }
                    if (throwable != null) {
                        if (!(throwable instanceof TimeoutException)) {
                            // Any error other than a timeout is not retried.
                            throw new BleError(throwable);
                        }
                        // A timeout error
                        // Try to retry
                        attemptRetryOnException("performRequest", this.request,
                                new TimeoutError());
                        // After a permitted retry, the loop sends again on the same connection
                        // with the fields reset.
                        continue;
                    }
                    // Elapsed time counts from the first attempt, so it includes auth, connection
                    // and any retries.
                    return new BleResponse(responseContents, SystemClock.elapsedRealtime() - requestStart);
                }
                // Not connected: reconnect on the next round.
                bleDevice = null;
            }
            // Reached only when rxBleClient is null, since the loop exits no other way.
            throw new DeviceNonsupportError();
        } catch (InterruptedException e) {
            // An interrupt during the semaphore wait or Object.wait is wrapped as a BleError.
            throw new BleError(e);
        }
    }

    /**
     * Runs on the creator's callback thread while performRequest blocks on authSemaphore; a stored
     * exception is rethrown there.
     */
    final void onAuthCode(Semaphore authSemaphore, String ssid, int remainAttempts, BleError exception) {
        if (exception != null) {
            // Release semaphore
            throwable = exception;
            authSemaphore.release();
        } else {
            try {
                connectAndEnableNotification(ssid, remainAttempts, authSemaphore);
            } catch (InterruptedException bleException) {
                throwable = bleException;
                // Release semaphore
                authSemaphore.release();
            }
        }
    }

    /**
     * Used through flatMap on the shared connection, so the characteristic is taken from the
     * current request when subscribed.
     */
    final Observable<byte[]> readRequestCharacteristic(RxBleConnection rxBleConnection) {
        return rxBleConnection.readCharacteristic(BleTarget.characteristicUuid(this.request.getTarget()));
    }

    final void onReadResponse(byte[] value) {
        postResponse(BleTarget.characteristicUuid(this.request.getTarget()).toString(), 1, value);
    }

    final Observable<byte[]> writeRequestCharacteristic(RxBleConnection rxBleConnection) {
        return rxBleConnection.writeCharacteristic(BleTarget.characteristicUuid(this.request.getTarget()), this.request.getWriteValue());
    }

    final void onWriteResponse(byte[] value) {
        postResponse(BleTarget.characteristicUuid(this.request.getTarget()).toString(), 0, value);
    }

    private boolean isConnected() {
        // Called only after performRequest has assigned bleDevice.
        return bleDevice.getConnectionState() == RxBleConnection.RxBleConnectionState.CONNECTED;
    }

    final void clearSubscription() {
        // Invoked from doOnUnsubscribe on the shared connection.
        connectionObservable = null;
    }

    private void triggerDisconnect() {
        // Emits on the subject watched by takeUntil, ending any established connection.
        disconnectTriggerSubject.onNext(null);
    }

    private void connectAndEnableNotification(String ssid, int remainAttempts, Semaphore authSemaphore) throws InterruptedException {
        // Shared by the permission step and the scanning step
        final Semaphore stepSemaphore = new Semaphore(0);
        Subscription rxPermissionsSubscription = RxPermissions.getInstance(context)
                .request(Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(granted -> {
                    // A denial releases nothing, so the 5-second wait below fails with the
                    // permission timeout error.
                    if (granted)
                        stepSemaphore.release();
                }, authLocationPermissionThrowable -> {
                    throwable = authLocationPermissionThrowable;
                    stepSemaphore.release();
                });
        // Each step gets 5 seconds; every failure path records throwable and releases
        // authSemaphore so performRequest stops waiting early.
        if (!stepSemaphore.tryAcquire(5000, TimeUnit.MILLISECONDS)) {
            throwable = new BleError("授予蓝牙权限超时", new TimeoutException());
            rxPermissionsSubscription.unsubscribe();
            // Release semaphore
            authSemaphore.release();
            return;
        }
        rxPermissionsSubscription.unsubscribe();
        if (throwable != null) {
            // Release semaphore
            authSemaphore.release();
            return;
        }

        // Scan results are compared by identity with bleDevice; a match releases the step
        // semaphore.
        Subscription scanningDeviceSubscription = rxBleClient.scanBleDevices()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((RxBleScanResult scanResult) -> {
                    if (bleDevice == scanResult.getBleDevice())
                        stepSemaphore.release();
                }, scanningDeviceThrowable -> {
                    throwable = scanningDeviceThrowable;
                    stepSemaphore.release();
                });
        if (!stepSemaphore.tryAcquire(5000, TimeUnit.MILLISECONDS)) {
            throwable = new BleError("没有找到车", new TimeoutException());
            scanningDeviceSubscription.unsubscribe();
            // Release semaphore
            authSemaphore.release();
            return;
        }
        scanningDeviceSubscription.unsubscribe();
        if (throwable != null) {
            // Release semaphore
            authSemaphore.release();
            return;
        }

        bleDevice.observeConnectionStateChanges().subscribe(connectionStateSubject::onNext);

        // ConnectionSharingAdapter lets dealAuth, each notification and each request share one
        // link; autoConnect false requests a direct connection.
        connectionObservable = bleDevice.establishConnection(context, false)
                .takeUntil(disconnectTriggerSubject)
                .doOnUnsubscribe(this::clearSubscription)
                .compose(new ConnectionSharingAdapter());

        // auth after connect
        dealAuth(ssid, remainAttempts, authSemaphore);

        // Enable notification while connecting
        String[] uuidStrings = notificationUUIDs();
        if (uuidStrings != null) {
            for (String uuidString : uuidStrings) {
                setupNotification(uuidString);
            }
        }

        // With no ssid and no notifications, the first established connection releases
        // authSemaphore, and a connection error is recorded for performRequest.
        if (ssid == null && (uuidStrings == null || uuidStrings.length == 0)) {
            connectionObservable.subscribe(rxBleConnection -> {
                // Release semaphore
                authSemaphore.release();
            }, connectionObservableThrowable -> {
                throwable = new BleError(connectionObservableThrowable);
                // Release semaphore
                authSemaphore.release();
            });
        }
    }

    private void setupNotification(String uuidString) {
        // The first flatMap sets up the notification and the second flattens its value stream, so
        // every value reaches postResponse on channel 2.
        connectionObservable
                .flatMap(rxBleConnection -> rxBleConnection.setupNotification(
                            UUID.fromString(uuidString)))
                .flatMap(notificationObservable -> notificationObservable)
                .subscribe(value -> postResponse(uuidString, 2, value), this::postError);
    }

    /**
     * Synchronized so notifyAll can wake performRequest, which waits on the same monitor.
     */
    private synchronized void postResponse(String uuid, int channel, byte[] value) {
        if (BleLog.isDEBUG()) {
            String realUUID = uuid;
            BleLog.d("uuid:%s channel:%s value:%s", (realUUID != null && realUUID.split("-").length > 0)?realUUID.split("-")[0]:"", channel, (value != null)?HexUtil.bytesToHex(value):"");
        }
        // Ignore responses once one has been delivered
        if (request.hasHadResponseDelivered()) {
            return;
        }
        if (effectiveResponse(uuid, channel, value)) {
            if (BleLog.isDEBUG()) {
                String realUUID = uuid;
                BleLog.d("Hit uuid:%s channel:%s value:%s", (realUUID != null && realUUID.split("-").length > 0)?realUUID.split("-")[0]:"", channel, (value != null)?HexUtil.bytesToHex(value):"");
            }
            // A rejected value leaves performRequest waiting for another value, an error or the
            // timeout.
            responseContents = value;
            notifyAll();
        }
    }

    final synchronized void postError(Throwable exception) {
        // Any error, including one from a notification stream, ends the current wait.
        throwable = exception;
        notifyAll();
    }

    public void closeConnection() {
        // Clearing bleDevice makes the next performRequest reconnect through the auth path.
        bleDevice = null;
        triggerDisconnect();
    }

    public RxBleClient getRxBleClient() {
        return rxBleClient;
    }

    public Observable<RxBleConnection.RxBleConnectionState> observeConnectionStateChanges()
            throws DeviceNonsupportError {
        if (rxBleClient == null) throw new DeviceNonsupportError();
        // Repeated states are suppressed; new subscribers first receive the latest state held by
        // the BehaviorSubject.
        return connectionStateSubject.distinctUntilChanged();
    }
}
