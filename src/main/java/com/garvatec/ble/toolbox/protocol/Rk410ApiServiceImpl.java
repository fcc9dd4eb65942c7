package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.o;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.Fault;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.ble.toolbox.protocol.pojo.KeyReply;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;

/**
 * Exposes each vehicle command as an rx Observable; every call gets its own tag, and unsubscribing
 * cancels the matching BLE request.
 */
public class Rk410ApiServiceImpl implements Rk410ApiService {
    /**
     * Queue passed in by the constructor; the methods shown here never use it directly.
     */
    o mRequestQueue;

    /**
     * Read each time a subscription starts, not when the Observable is built. A creator set later
     * applies to subscriptions that start after it is set. Until setAuthCodeCreator is called this
     * field is null.
     */
    AuthCodeCreator mAuthCodeCreator;

    // Pending requests keyed by their tag; cancelled and removed when the caller unsubscribes.
    final HashMap<String, BleRequest<?>> allRequest = new HashMap<String, BleRequest<?>>();

    /**
     * Does not set the auth code creator; call setAuthCodeCreator before subscribing.
     */
    public Rk410ApiServiceImpl(o requestQueue) {
        super();
        this.mRequestQueue = requestQueue;
    }

    @Override
    public Observable<RemoteControlResult> lock(String mac) {
        // The tag is built when lock() is called, not on subscribe. Every subscription to the
        // returned Observable shares it. For example, mac "AA" and time 123 give "AA123".
        final String fullTag = mac + System.currentTimeMillis();
        // just(mac).flatMap holds off building the request until someone subscribes.
        // doOnUnsubscribe uses the same tag so cancelling finds this call's entry in allRequest.
        return Observable.just(mac).flatMap(q -> createLockObservable(q, fullTag)).doOnUnsubscribe(() -> cancelLockRequest(fullTag));
    }

    /**
     * Emits null once the connection is made, then at most one RemoteControlResult, then
     * completes. Subscribers must accept the leading null.
     */
    Observable<RemoteControlResult> createLockObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                // A new TransparentAPI is made for each subscription, so no state carries over
                // between calls.
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.lock(new BleResponse2.Listener<Void>() {
                    @Override
                    public void onResponse(Void response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        // When this returns true, this listener emits nothing and does not
                        // complete; the subscriber, the tag and allRequest are handed to that call
                        // instead. The request is supplied through a method reference, so it is
                        // read only when that call asks for it.
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            // Only a reply that passes this check becomes a result.
                            if (api.checkErrorCode(keyReply, subscriber)) {
                                RemoteControlResult result = new RemoteControlResult();
                                // A reply that passes the check may still be null; the result then
                                // keeps its default field values.
                                if (keyReply != null) {
                                    result.locked = keyReply.Lock;
                                    result.battery = keyReply.Batter;
                                }
                                subscriber.onNext(result);
                            } else {
                                subscriber.onError(new BleServerError().setMessage("wrong reply"));
                            }
                            // Runs after either onNext or onError in this branch.
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("unlock err"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        // Signals the connection to the subscriber as a null item, ahead of any
                        // result.
                        subscriber.onNext(null);
                    }
                }, fullTag);

            }
        });
    }

    /**
     * Holds the allRequest lock, so it cannot interleave with other changes to the map made under
     * the same lock. A tag with no entry is a no-op.
     */
    void cancelLockRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                // A request that has already delivered its response is not cancelled; its entry is
                // still removed below.
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                // Removed whether or not it was cancelled, so the map does not keep finished
                // requests.
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<RemoteControlResult> unlock(String mac) {
        // Built on call, as in lock(); resubscribing reuses this tag.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createUnlockObservable(q, fullTag)).doOnUnsubscribe(() -> cancelUnlockRequest(fullTag));
    }

    /**
     * Same sequence as lock: null on connect, then one result, then completion.
     */
    Observable<RemoteControlResult> createUnlockObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.unlock(new BleResponse2.Listener<Void>() {
                    @Override
                    public void onResponse(Void response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        // If this returns true, the auth code path takes over and nothing more
                        // happens here.
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(keyReply, subscriber)) {
                                RemoteControlResult result = new RemoteControlResult();
                                if (keyReply != null) {
                                    result.locked = keyReply.Lock;
                                    result.battery = keyReply.Batter;
                                }
                                subscriber.onNext(result);
                            } else {
                                subscriber.onError(new BleServerError().setMessage("wrong reply"));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("unlock err"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);

            }
        });
    }

    /**
     * No-op for an unknown tag; cancels only undelivered requests, then always removes the entry.
     */
    void cancelUnlockRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<RemoteControlResult> find(String mac) {
        // Per-call tag made from the mac and the current milliseconds.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createFindObservable(q, fullTag)).doOnUnsubscribe(() -> cancelFindRequest(fullTag));
    }

    /**
     * Emits null on connect, then one RemoteControlResult.
     */
    Observable<RemoteControlResult> createFindObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.find(new BleResponse2.Listener<Void>() {
                    @Override
                    public void onResponse(Void response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(keyReply, subscriber)) {
                                RemoteControlResult result = new RemoteControlResult();
                                if (keyReply != null) {
                                    result.locked = keyReply.Lock;
                                    result.battery = keyReply.Batter;
                                }
                                subscriber.onNext(result);
                            } else {
                                subscriber.onError(new BleServerError().setMessage("wrong reply"));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("find err"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Same cancel rule as the other commands: cancel if not yet delivered, then remove.
     */
    void cancelFindRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<RemoteControlResult> openBox(String mac) {
        // Per-call tag; unsubscribing cancels this openBox request.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createOpenBoxObservable(q, fullTag)).doOnUnsubscribe(() -> cancelOpenBoxRequest(fullTag));
    }

    /**
     * Emits null on connect, then one RemoteControlResult.
     */
    Observable<RemoteControlResult> createOpenBoxObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.openBox(new BleResponse2.Listener<Void>() {
                    @Override
                    public void onResponse(Void response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(keyReply, subscriber)) {
                                RemoteControlResult result = new RemoteControlResult();
                                if (keyReply != null) {
                                    result.locked = keyReply.Lock;
                                    result.battery = keyReply.Batter;
                                }
                                subscriber.onNext(result);
                            } else {
                                subscriber.onError(new BleServerError().setMessage("wrong reply"));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("open box err"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry; unknown tags are ignored.
     */
    void cancelOpenBoxRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<VehicleStatus> getVehicleStatus(String mac) {
        // Per-call tag; unsubscribing cancels the status request.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createGetVehicleStatusObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetVehicleStatusRequest(fullTag));
    }

    /**
     * Emits null on connect, then a VehicleStatus built from the protocol reply.
     */
    Observable<VehicleStatus> createGetVehicleStatusObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<VehicleStatus>() {
            @Override
            public void call(final Subscriber<? super VehicleStatus> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.getVehicleStatus(new BleResponse2.Listener<VehicleStatus.VehicleStatusProtocol>() {
                    @Override
                    public void onResponse(VehicleStatus.VehicleStatusProtocol response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            // On a failed check no item is sent from here, but onCompleted below
                            // still runs; checkErrorCode is given the subscriber.
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new VehicleStatus(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("get vehicle status err"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelGetVehicleStatusRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<Fault> getFault(String mac) {
        // Per-call tag; unsubscribing cancels the fault request.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createGetFaultObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetFaultRequest(fullTag));
    }

    /**
     * Emits null on connect, then one Fault wrapping the protocol reply.
     */
    Observable<Fault> createGetFaultObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<Fault>() {
            @Override
            public void call(final Subscriber<? super Fault> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.getFaultList(new BleResponse2.Listener<Fault.FaultProtocol>() {
                    @Override
                    public void onResponse(Fault.FaultProtocol response, KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            // A failed check skips onNext only; completion still follows.
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new Fault(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("get faults err"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelGetFaultRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<FirmwareVersion> getFirmwareVersion(String mac, int deviceId) {
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createGetFirmwareVersionObservable(deviceId, q, fullTag)).doOnUnsubscribe(() -> cancelGetFirmwareVersionRequest(fullTag));
    }

    /**
     * Emits null on connect, then one FirmwareVersion for the given deviceId.
     */
    Observable<FirmwareVersion> createGetFirmwareVersionObservable(int deviceId, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<FirmwareVersion>() {
            @Override
            public void call(final Subscriber<? super FirmwareVersion> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.getFirmwareVersion(deviceId, new BleResponse2.Listener<FirmwareVersion.VersionProtocol>() {
                    @Override
                    public void onResponse(FirmwareVersion.VersionProtocol response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new FirmwareVersion(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("get firmware version err"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelGetFirmwareVersionRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<ConfigResult> syncRemoteController(String mac, RemoteController remoteController) {
        // The remoteController instance is captured by reference and read when the subscription
        // starts.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createSyncRemoteControllerObservable(remoteController, q, fullTag)).doOnUnsubscribe(() -> cancelSyncRemoteControllerRequest(fullTag));
    }

    /**
     * Emits null on connect, then a ConfigResult wrapping the reply.
     */
    Observable<ConfigResult> createSyncRemoteControllerObservable(RemoteController remoteController, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.syncRemoteController(remoteController, new BleResponse2.Listener<KeyReply>() {
                    @Override
                    public void onResponse(KeyReply response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new ConfigResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("syncRemoteController"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelSyncRemoteControllerRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<RemoteController> getRemoteControllers(String mac, int amount) {
        // Unlike the other calls, the tag has a fixed prefix and amount appended. For example, mac
        // "AA", time 123 and amount 4 give "getRemoteControllersAA1234".
        final String fullTag = "getRemoteControllers" + mac + System.currentTimeMillis() + amount;
        // amount is passed unchanged to the indexed request.
        return Observable.just(mac).flatMap(q -> createGetRemoteControllersObservable(amount, q, fullTag)).doOnUnsubscribe(() -> cancelGetRemoteControllersRequest(fullTag));
    }

    /**
     * Emits null on connect, then the RemoteController the listener receives; the reply object is
     * passed through as is.
     */
    Observable<RemoteController> createGetRemoteControllersObservable(int amount, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<RemoteController>() {
            @Override
            public void call(final Subscriber<? super RemoteController> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.getRemoteControllersWithIndex(amount, new BleResponse2.Listener<RemoteController>() {
                    @Override
                    public void onResponse(RemoteController response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(response);
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("getRemoteControllers"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelGetRemoteControllersRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<ConfigResult> setRemainderRange(String mac, boolean enable) {
        // Per-call tag; enable is captured for the request.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createSetRemainderRangeObservable(enable, q, fullTag)).doOnUnsubscribe(() -> cancelSetRemainderRangeRequest(fullTag));
    }

    /**
     * Emits null on connect, then a ConfigResult.
     */
    Observable<ConfigResult> createSetRemainderRangeObservable(boolean enable, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.setRemainderRange(enable, new BleResponse2.Listener<KeyReply>() {
                    @Override
                    public void onResponse(KeyReply response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new ConfigResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("setRemainderRange"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelSetRemainderRangeRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<RemainderRangeStatus> getRemainderRangeStatus(String mac) {
        // Per-call tag; unsubscribing cancels the status read.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createGetRemainderRangeStatusObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetRemainderRangeStatusRequest(fullTag));
    }

    /**
     * Emits null on connect, then the reply object itself.
     */
    Observable<RemainderRangeStatus> createGetRemainderRangeStatusObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<RemainderRangeStatus>() {
            @Override
            public void call(final Subscriber<? super RemainderRangeStatus> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.getRemainderRangeStatus(new BleResponse2.Listener<RemainderRangeStatus>() {
                    @Override
                    public void onResponse(RemainderRangeStatus response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(response);
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("getRemainderRangeStatus"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelGetRemainderRangeStatusRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<ConfigResult> setBatteryParameter(String mac, BatteryParameter parameter) {
        // Per-call tag; the parameter object is read when the subscription starts.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createSetBatteryParameterObservable(parameter, q, fullTag)).doOnUnsubscribe(() -> cancelSetBatteryParameterRequest(fullTag));
    }

    /**
     * Emits null on connect, then a ConfigResult.
     */
    Observable<ConfigResult> createSetBatteryParameterObservable(BatteryParameter parameter, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.setBatteryParameter(parameter, new BleResponse2.Listener<KeyReply>() {
                    @Override
                    public void onResponse(KeyReply response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new ConfigResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("setBatteryParameter"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelSetBatteryParameterRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<BatteryParameter> getBatteryParameter(String mac) {
        // Per-call tag for the battery parameter read.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createGetBatteryParameterObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetBatteryParameterRequest(fullTag));
    }

    /**
     * Emits null on connect, then the BatteryParameter reply itself.
     */
    Observable<BatteryParameter> createGetBatteryParameterObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<BatteryParameter>() {
            @Override
            public void call(final Subscriber<? super BatteryParameter> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.getBatteryParameter(new BleResponse2.Listener<BatteryParameter>() {
                    @Override
                    public void onResponse(BatteryParameter response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(response);
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("getBatteryParameter"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelGetBatteryParameterRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<ConfigResult> setElectricMachineParameter(String mac, ElectricMachineParameter parameter) {
        // Per-call tag; the parameter is captured by reference.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createSetElectricMachineParameterObservable(parameter, q, fullTag)).doOnUnsubscribe(() -> cancelSetElectricMachineParameterRequest(fullTag));
    }

    /**
     * Emits null on connect, then a ConfigResult.
     */
    Observable<ConfigResult> createSetElectricMachineParameterObservable(ElectricMachineParameter parameter, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.setElectricMachineParameter(parameter, new BleResponse2.Listener<KeyReply>() {
                    @Override
                    public void onResponse(KeyReply response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new ConfigResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("setElectricMachineParameter"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);

            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelSetElectricMachineParameterRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<ElectricMachineParameter> getElectricMachineParameter(String mac) {
        // Per-call tag for the electric machine parameter read.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createGetElectricMachineParameterObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetElectricMachineParameterRequest(fullTag));
    }

    /**
     * Emits null on connect, then the reply object itself.
     */
    Observable<ElectricMachineParameter> createGetElectricMachineParameterObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ElectricMachineParameter>() {
            @Override
            public void call(final Subscriber<? super ElectricMachineParameter> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.getElectricMachineParameter(new BleResponse2.Listener<ElectricMachineParameter>() {
                    @Override
                    public void onResponse(ElectricMachineParameter response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(response);
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("getElectricMachineParameter"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelGetElectricMachineParameterRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<ConfigResult> setECUParameter(String mac, ECUParameter parameter) {
        // Per-call tag; the parameter is captured by reference.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createSetECUParameterObservable(parameter, q, fullTag)).doOnUnsubscribe(() -> cancelSetECUParameterRequest(fullTag));
    }

    /**
     * Emits null on connect, then a ConfigResult.
     */
    Observable<ConfigResult> createSetECUParameterObservable(ECUParameter parameter, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.setECUParameter(parameter, new BleResponse2.Listener<KeyReply>() {
                    @Override
                    public void onResponse(KeyReply response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new ConfigResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("setECUParameter"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelSetECUParameterRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<ECUParameter> getECUParameter(String mac) {
        // Per-call tag for the ECU parameter read.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createGetECUParameterObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetECUParameterRequest(fullTag));
    }

    /**
     * Emits null on connect, then the ECUParameter reply itself.
     */
    Observable<ECUParameter> createGetECUParameterObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ECUParameter>() {
            @Override
            public void call(final Subscriber<? super ECUParameter> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.getECUParameter(new BleResponse2.Listener<ECUParameter>() {
                    @Override
                    public void onResponse(ECUParameter response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(response);
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("getECUParameter"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelGetECUParameterRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<ConfigResult> setMotorControllerParameter(String mac, MotorControllerParameter parameter) {
        // Per-call tag; the parameter is captured by reference.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createSetMotorControllerParameterObservable(parameter, q, fullTag)).doOnUnsubscribe(() -> cancelSetMotorControllerParameterRequest(fullTag));
    }

    /**
     * Emits null on connect, then a ConfigResult.
     */
    Observable<ConfigResult> createSetMotorControllerParameterObservable(MotorControllerParameter parameter, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.setMotorControllerParameter(parameter, new BleResponse2.Listener<KeyReply>() {
                    @Override
                    public void onResponse(KeyReply response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new ConfigResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("setMotorControllerParameter"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelSetMotorControllerParameterRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<MotorControllerParameter> getMotorControllerParameter(String mac) {
        // Per-call tag for the motor controller parameter read.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createGetMotorControllerParameterObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetMotorControllerParameterRequest(fullTag));
    }

    /**
     * Emits null on connect, then the reply object itself.
     */
    Observable<MotorControllerParameter> createGetMotorControllerParameterObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<MotorControllerParameter>() {
            @Override
            public void call(final Subscriber<? super MotorControllerParameter> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.getMotorControllerParameter(new BleResponse2.Listener<MotorControllerParameter>() {
                    @Override
                    public void onResponse(MotorControllerParameter response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(response);
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("getMotorControllerParameter"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelGetMotorControllerParameterRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<ConfigResult> setSpeedParameter(String mac, SpeedParameter parameter) {
        // Per-call tag; the parameter is captured by reference.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createSetSpeedParameterObservable(parameter, q, fullTag)).doOnUnsubscribe(() -> cancelSetSpeedParameterRequest(fullTag));
    }

    /**
     * Emits null on connect, then a ConfigResult.
     */
    Observable<ConfigResult> createSetSpeedParameterObservable(SpeedParameter parameter, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.setSpeedParameter(parameter, new BleResponse2.Listener<KeyReply>() {
                    @Override
                    public void onResponse(KeyReply response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new ConfigResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("setSpeedParameter"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelSetSpeedParameterRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<SpeedParameter> getSpeedParameter(String mac) {
        // Per-call tag for the speed parameter read.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createGetSpeedParameterObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetSpeedParameterRequest(fullTag));
    }

    /**
     * Emits null on connect, then the SpeedParameter reply itself.
     */
    Observable<SpeedParameter> createGetSpeedParameterObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<SpeedParameter>() {
            @Override
            public void call(final Subscriber<? super SpeedParameter> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.getSpeedParameter(new BleResponse2.Listener<SpeedParameter>() {
                    @Override
                    public void onResponse(SpeedParameter response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(response);
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("getSpeedParameter"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelGetSpeedParameterRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<ConfigResult> setGearParameter(String mac, GearParameter parameter) {
        // Per-call tag; the parameter is captured by reference.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createSetGearParameterObservable(parameter, q, fullTag)).doOnUnsubscribe(() -> cancelSetGearParameterRequest(fullTag));
    }

    /**
     * Emits null on connect, then a ConfigResult.
     */
    Observable<ConfigResult> createSetGearParameterObservable(GearParameter parameter, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.setGearParameter(parameter, new BleResponse2.Listener<KeyReply>() {
                    @Override
                    public void onResponse(KeyReply response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new ConfigResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("setGearParameter"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelSetGearParameterRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<GearParameter> getGearParameter(String mac) {
        // Per-call tag for the gear parameter read.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createGetGearParameterObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetGearParameterRequest(fullTag));
    }

    /**
     * Emits null on connect, then the reply object itself.
     */
    Observable<GearParameter> createGetGearParameterObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<GearParameter>() {
            @Override
            public void call(final Subscriber<? super GearParameter> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.getGearParameter(new BleResponse2.Listener<GearParameter>() {
                    @Override
                    public void onResponse(GearParameter response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(response);
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("getGearParameter"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelGetGearParameterRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<ConfigResult> setTurboParameter(String mac, TurboParameter parameter) {
        // Per-call tag; the parameter is captured by reference.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createSetTurboParameterObservable(parameter, q, fullTag)).doOnUnsubscribe(() -> cancelSetTurboParameterRequest(fullTag));
    }

    /**
     * Emits null on connect, then a ConfigResult.
     */
    Observable<ConfigResult> createSetTurboParameterObservable(TurboParameter parameter, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.setTurboParameter(parameter, new BleResponse2.Listener<KeyReply>() {
                    @Override
                    public void onResponse(KeyReply response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new ConfigResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("setTurboParameter"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelSetTurboParameterRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<TurboParameter> getTurboParameter(String mac) {
        // Per-call tag for the turbo parameter read.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createGetTurboParameterObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetTurboParameterRequest(fullTag));
    }

    /**
     * Emits null on connect, then the TurboParameter reply itself.
     */
    Observable<TurboParameter> createGetTurboParameterObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<TurboParameter>() {
            @Override
            public void call(final Subscriber<? super TurboParameter> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.getTurboParameter(new BleResponse2.Listener<TurboParameter>() {
                    @Override
                    public void onResponse(TurboParameter response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(response);
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("getTurboParameter"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelGetTurboParameterRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<ConfigResult> setGatewayStatus(String mac, boolean on) {
        // Per-call tag; on is captured for the request.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createSetGatewayStatusObservable(on, q, fullTag)).doOnUnsubscribe(() -> cancelSetGatewayStatusRequest(fullTag));
    }

    /**
     * Sent through switchGateway; emits null on connect, then a ConfigResult.
     */
    Observable<ConfigResult> createSetGatewayStatusObservable(boolean on, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.switchGateway(on, new BleResponse2.Listener<KeyReply>() {
                    @Override
                    public void onResponse(KeyReply response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new ConfigResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("setGatewayStatus"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelSetGatewayStatusRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<UpgradeRequestResult> requestUpgrade(String mac, UpgradeFirmware upgradeFirmware) {
        // Per-call tag; each upgrade step below is a separate request with its own tag and cancel
        // path.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createRequestUpgradeObservable(upgradeFirmware, q, fullTag)).doOnUnsubscribe(() -> cancelRequestUpgradeRequest(fullTag));
    }

    /**
     * Emits null on connect, then an UpgradeRequestResult built from the reply.
     */
    Observable<UpgradeRequestResult> createRequestUpgradeObservable(UpgradeFirmware upgradeFirmware, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<UpgradeRequestResult>() {
            @Override
            public void call(final Subscriber<? super UpgradeRequestResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.requestUpgrade(upgradeFirmware, new BleResponse2.Listener<RequestUpgradeFirmware>() {
                    @Override
                    public void onResponse(RequestUpgradeFirmware response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new UpgradeRequestResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("requestUpgrade"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelRequestUpgradeRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<UpgradeResult> startPackage(String mac, UpgradeStartPackage startPackage) {
        // Per-call tag for the start package step.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createStartPackageObservable(startPackage, q, fullTag)).doOnUnsubscribe(() -> cancelStartPackageRequest(fullTag));
    }

    /**
     * Emits null on connect, then an UpgradeResult.
     */
    Observable<UpgradeResult> createStartPackageObservable(UpgradeStartPackage startPackage, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(final Subscriber<? super UpgradeResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.startPackage(startPackage, new BleResponse2.Listener<StartPackage>() {
                    @Override
                    public void onResponse(StartPackage response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new UpgradeResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("startPackage"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelStartPackageRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<UpgradeResult> transmitFrameData(String mac, byte[] frameData) {
        // The frameData array is captured by reference, so changes made to it before the
        // subscription starts are what gets sent. Calls within the same millisecond for one mac
        // share a tag.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createTransmitFrameDataObservable(frameData, q, fullTag)).doOnUnsubscribe(() -> cancelTransmitFrameDataRequest(fullTag));
    }

    /**
     * Emits null on connect, then an UpgradeResult for this frame.
     */
    Observable<UpgradeResult> createTransmitFrameDataObservable(byte[] frameData, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(final Subscriber<? super UpgradeResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.transmitFrameData(frameData, new BleResponse2.Listener<FrameData>() {
                    @Override
                    public void onResponse(FrameData response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new UpgradeResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("transmitFrameData"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelTransmitFrameDataRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<UpgradeResult> endPackage(String mac, UpgradeEndPackage endPackage) {
        // Per-call tag for the end package step.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createEndPackageObservable(endPackage, q, fullTag)).doOnUnsubscribe(() -> cancelEndPackageRequest(fullTag));
    }

    /**
     * Emits null on connect, then an UpgradeResult.
     */
    Observable<UpgradeResult> createEndPackageObservable(UpgradeEndPackage endPackage, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(final Subscriber<? super UpgradeResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.endPackage(endPackage, new BleResponse2.Listener<EndPackage>() {
                    @Override
                    public void onResponse(EndPackage response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new UpgradeResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("endPackage"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelEndPackageRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<UpgradeResult> checkUpgradeFileMD5(String mac, UpgradeFirmwareCheck firmwareCheck) {
        // Per-call tag for the firmware check step.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createCheckUpgradeFileMD5Observable(firmwareCheck, q, fullTag)).doOnUnsubscribe(() -> cancelCheckUpgradeFileMD5Request(fullTag));
    }

    /**
     * Emits null on connect, then an UpgradeResult built from the check reply.
     */
    Observable<UpgradeResult> createCheckUpgradeFileMD5Observable(UpgradeFirmwareCheck firmwareCheck, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(final Subscriber<? super UpgradeResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.checkUpgradeFileMD5(firmwareCheck, new BleResponse2.Listener<FirmwareCheck>() {
                    @Override
                    public void onResponse(FirmwareCheck response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new UpgradeResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("checkUpgradeFileMD5"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelCheckUpgradeFileMD5Request(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<ConfigResult> restartECU(String mac) {
        // Per-call tag; unsubscribing cancels the restart request.
        final String fullTag = mac + System.currentTimeMillis();
        return Observable.just(mac).flatMap(q -> createRestartECUObservable(q, fullTag)).doOnUnsubscribe(() -> cancelRestartECURequest(fullTag));
    }

    /**
     * Emits null on connect, then a ConfigResult.
     */
    Observable<ConfigResult> createRestartECUObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.restartECU(new BleResponse2.Listener<KeyReply>() {
                    @Override
                    public void onResponse(KeyReply response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(new ConfigResult(response));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(new BleServerError().setCause(error).setMessage("restartECU"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }

    /**
     * Cancel if not yet delivered, then remove the entry.
     */
    void cancelRestartECURequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public void setAuthCodeCreator(AuthCodeCreator authCodeCreator) {
        this.mAuthCodeCreator = authCodeCreator;
    }
}
