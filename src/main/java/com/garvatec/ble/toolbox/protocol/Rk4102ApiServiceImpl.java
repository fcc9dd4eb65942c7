package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.QueueBeFullError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.l;
import com.garvatec.ble.o;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102Fault;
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
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;

/**
 * Every API call returns an Observable that does nothing until subscribed. On each subscription it
 * builds one BleRequest, hands it to mRequestQueue, and emits exactly one result followed by
 * onCompleted, or a single BleRequestError. Every operation repeats the same three parts. A public
 * entry method checks the queue and builds a key. A create...Observable method builds the request
 * and registers it in allRequest. A cancel...Request method runs on unsubscribe and undoes that
 * registration.
 */
public class Rk4102ApiServiceImpl implements Rk4102ApiService {

    // Requests in flight, keyed so that an unsubscribe can cancel its own request
    final HashMap<String, BleRequest<?>> allRequest = new HashMap<>();
    /**
     * Set only by the constructor. Each request built here goes to its a(...) method, and each
     * public method compares its d() value with o.a before accepting new work.
     */
    o mRequestQueue;
    /**
     * Assigned only through setAuthCodeCreator, so it stays null until that is called.
     */
    AuthCodeCreator mAuthCodeCreator;

    /**
     * A null pRequestQueue is accepted here and only surfaces as a NullPointerException on the
     * first API call, when d() is read.
     */
    public Rk4102ApiServiceImpl(o pRequestQueue) {
        mRequestQueue = pRequestQueue;
    }

    /**
     * Sends the lock command. Every other operation in this class follows the pattern shown here
     * in full; the later comments note only how each one differs.
     */
    @Override
    public Observable<RemoteControlResult> lock(String macAddress) {
        // The check runs once, when lock is called, not again when the returned Observable is
        // subscribed. It is a strict comparison, so a d() value equal to o.a still passes.
        if (mRequestQueue.d() > o.a) {
            // A rejection is returned as an Observable that errors on subscribe, not thrown from
            // this method, so callers handle a full queue in onError. Nothing is built or queued
            // in this case.
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // The key joins the address and the current time in milliseconds, so address "M" at time
        // 123 gives "M123". A null address is not rejected and becomes "null123". The key is fixed
        // here, so every subscription to the returned Observable shares it, and a second
        // subscription's put replaces the first one's entry. Two calls for the same address within
        // one millisecond behave the same way.
        String key = macAddress + System.currentTimeMillis();
        // just plus flatMap delays creating the request until subscribe time, so an Observable
        // that is never subscribed sends nothing. doOnUnsubscribe sits outside flatMap, so it
        // fires on any unsubscribe of this chain. That includes the one a subscriber attached with
        // subscribe() issues after onCompleted or onError.
        return Observable.just(macAddress)
                .flatMap(address -> createLockObservable(address, key))
                .doOnUnsubscribe(() -> cancelLockRequest(key));
    }

    /**
     * Each run of the OnSubscribe builds a fresh RemoteControlRequest, so subscribing twice sends
     * the command twice.
     */
    final Observable<RemoteControlResult> createLockObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(Subscriber<? super RemoteControlResult> subscriber) {
                // Emits the single response and completes. If the subscriber has already
                // unsubscribed, nothing is emitted and the map entry is left to cancelLockRequest,
                // which that unsubscribe triggers.
                final BleRequest.OnResponseListener<RemoteControlResult> listener = new BleRequest.OnResponseListener<RemoteControlResult>() {
                    @Override
                    public void onResponse(RemoteControlResult response) {
                        // Only a live subscriber may receive events. This also stops a late
                        // response from following an earlier error or completion.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            // onCompleted runs before the remove below. A subscriber that
                            // unsubscribes on completion can therefore reach cancelLockRequest
                            // first. That method finds the entry, skips cancel() when
                            // hasHadResponseDelivered() is true, and removes it, so the remove
                            // here finds nothing. HashMap.remove on a missing key has no effect.
                            subscriber.onCompleted();
                            // HashMap is not thread-safe, and responses arrive on whatever thread
                            // the queue uses. Removals and lookups therefore lock the map itself,
                            // the same monitor every cancel method uses.
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                // The ErrorParams are wrapped in a BleRequestError so subscribers get a Throwable.
                // Like the response path, it emits only while subscribed and then drops the entry.
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // TYPE_LOCK is the only thing that separates this from unlock, find, openBox,
                // powerOn and powerOff, which otherwise run identical code.
                RemoteControlRequest request = new RemoteControlRequest(macAddress, RemoteControlRequest.TYPE_LOCK, listener, errorListener);
                // The request is queued first and registered under key afterwards. Until the put
                // below has run, an unsubscribe finds no entry and cannot cancel this request.
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    /**
     * Runs from doOnUnsubscribe, after a normal completion as well as after an early unsubscribe.
     * A missing entry, whether already removed by a listener or never put, is ignored.
     */
    final void cancelLockRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                // A request that already delivered its response is only dropped from the map. Only
                // one still waiting is cancelled.
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                // The entry is removed whether or not cancel() ran, so finished or abandoned
                // requests do not stay in allRequest.
                allRequest.remove(key);
            }
        }
    }

    /**
     * Same flow as lock, sending RemoteControlRequest.TYPE_UNLOCK. Keys carry no operation name,
     * so an unlock and a lock for the same address in the same millisecond share a key, and the
     * later put replaces the earlier entry.
     */
    @Override
    public Observable<RemoteControlResult> unlock(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createUnlockObservable(address, key))
                .doOnUnsubscribe(() -> cancelUnlockRequest(key));
    }

    final Observable<RemoteControlResult> createUnlockObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(Subscriber<? super RemoteControlResult> subscriber) {
                final BleRequest.OnResponseListener<RemoteControlResult> listener = new BleRequest.OnResponseListener<RemoteControlResult>() {
                    @Override
                    public void onResponse(RemoteControlResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // The request type constant is the only difference from createLockObservable.
                RemoteControlRequest request = new RemoteControlRequest(macAddress, RemoteControlRequest.TYPE_UNLOCK, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelUnlockRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Same flow as lock, sending RemoteControlRequest.TYPE_FIND and emitting one
     * RemoteControlResult.
     */
    @Override
    public Observable<RemoteControlResult> find(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createFindObservable(address, key))
                .doOnUnsubscribe(() -> cancelFindRequest(key));
    }

    final Observable<RemoteControlResult> createFindObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(Subscriber<? super RemoteControlResult> subscriber) {
                final BleRequest.OnResponseListener<RemoteControlResult> listener = new BleRequest.OnResponseListener<RemoteControlResult>() {
                    @Override
                    public void onResponse(RemoteControlResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // Only TYPE_FIND differs from the lock request.
                RemoteControlRequest request = new RemoteControlRequest(macAddress, RemoteControlRequest.TYPE_FIND, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelFindRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Same flow as lock, sending RemoteControlRequest.TYPE_OPENBOX and emitting one
     * RemoteControlResult.
     */
    @Override
    public Observable<RemoteControlResult> openBox(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createOpenBoxObservable(address, key))
                .doOnUnsubscribe(() -> cancelOpenBoxRequest(key));
    }

    final Observable<RemoteControlResult> createOpenBoxObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(Subscriber<? super RemoteControlResult> subscriber) {
                final BleRequest.OnResponseListener<RemoteControlResult> listener = new BleRequest.OnResponseListener<RemoteControlResult>() {
                    @Override
                    public void onResponse(RemoteControlResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // Only TYPE_OPENBOX differs from the lock request.
                RemoteControlRequest request = new RemoteControlRequest(macAddress, RemoteControlRequest.TYPE_OPENBOX, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelOpenBoxRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Same flow as lock, sending RemoteControlRequest.TYPE_POWERON and emitting one
     * RemoteControlResult.
     */
    @Override
    public Observable<RemoteControlResult> powerOn(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createPowerOnObservable(address, key))
                .doOnUnsubscribe(() -> cancelPowerOnRequest(key));
    }

    final Observable<RemoteControlResult> createPowerOnObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(Subscriber<? super RemoteControlResult> subscriber) {
                final BleRequest.OnResponseListener<RemoteControlResult> listener = new BleRequest.OnResponseListener<RemoteControlResult>() {
                    @Override
                    public void onResponse(RemoteControlResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // Only TYPE_POWERON differs from the lock request.
                RemoteControlRequest request = new RemoteControlRequest(macAddress, RemoteControlRequest.TYPE_POWERON, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelPowerOnRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Same flow as lock, sending RemoteControlRequest.TYPE_POWEROFF and emitting one
     * RemoteControlResult. This is the last of the six commands that share RemoteControlRequest.
     */
    @Override
    public Observable<RemoteControlResult> powerOff(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createPowerOffObservable(address, key))
                .doOnUnsubscribe(() -> cancelPowerOffRequest(key));
    }

    final Observable<RemoteControlResult> createPowerOffObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(Subscriber<? super RemoteControlResult> subscriber) {
                final BleRequest.OnResponseListener<RemoteControlResult> listener = new BleRequest.OnResponseListener<RemoteControlResult>() {
                    @Override
                    public void onResponse(RemoteControlResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // Only TYPE_POWEROFF differs from the lock request.
                RemoteControlRequest request = new RemoteControlRequest(macAddress, RemoteControlRequest.TYPE_POWEROFF, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelPowerOffRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Reads the vehicle status and emits one VehicleStatus, then completes. It uses its own
     * request class instead of a RemoteControlRequest type, and the queue check and key rules are
     * the same as lock.
     */
    @Override
    public Observable<VehicleStatus> getVehicleStatus(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createGetVehicleStatusObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetVehicleStatusRequest(key));
    }

    final Observable<VehicleStatus> createGetVehicleStatusObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<VehicleStatus>() {
            @Override
            public void call(Subscriber<? super VehicleStatus> subscriber) {
                final BleRequest.OnResponseListener<VehicleStatus> listener = new BleRequest.OnResponseListener<VehicleStatus>() {
                    @Override
                    public void onResponse(VehicleStatus response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // The address is the only input. Each subscription issues a new read, so a cached
                // Observable does not cache the status.
                VehicleStatusRequest request = new VehicleStatusRequest(macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelGetVehicleStatusRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Reads the fault state and emits one RK4102Fault per subscription. The flow is otherwise
     * identical to lock.
     */
    @Override
    public Observable<RK4102Fault> getFault(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createGetFaultObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetFaultRequest(key));
    }

    final Observable<RK4102Fault> createGetFaultObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<RK4102Fault>() {
            @Override
            public void call(Subscriber<? super RK4102Fault> subscriber) {
                final BleRequest.OnResponseListener<RK4102Fault> listener = new BleRequest.OnResponseListener<RK4102Fault>() {
                    @Override
                    public void onResponse(RK4102Fault response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // As with the other reads, a new GetFaultRequest is queued on every subscription.
                GetFaultRequest request = new GetFaultRequest(macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelGetFaultRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Emits one FirmwareVersion for queryModule. queryModule is passed to the request unchanged
     * and is not part of the key. Queries for different modules of the same address in the same
     * millisecond therefore share a key, and the later put replaces the earlier entry.
     */
    @Override
    public Observable<FirmwareVersion> getFirmwareVersion(String macAddress, int queryModule) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createGetFirmwareVersionObservable(queryModule, address, key))
                .doOnUnsubscribe(() -> cancelGetFirmwareVersionRequest(key));
    }

    /**
     * queryModule comes first in the parameter list here and in the GetFirmwareVersionRequest
     * constructor, ahead of the address.
     */
    final Observable<FirmwareVersion> createGetFirmwareVersionObservable(int queryModule, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<FirmwareVersion>() {
            @Override
            public void call(Subscriber<? super FirmwareVersion> subscriber) {
                final BleRequest.OnResponseListener<FirmwareVersion> listener = new BleRequest.OnResponseListener<FirmwareVersion>() {
                    @Override
                    public void onResponse(FirmwareVersion response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // queryModule is not checked in this class; any range rule belongs to the request
                // or the device.
                GetFirmwareVersionRequest request = new GetFirmwareVersionRequest(queryModule, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelGetFirmwareVersionRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Sends remoteController to the device and emits one ConfigResult. Every set... method in this
     * class reports through ConfigResult; only the request class and its payload change.
     */
    @Override
    public Observable<ConfigResult> syncRemoteController(String macAddress, RemoteController remoteController) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createSyncRemoteControllerObservable(remoteController, address, key))
                .doOnUnsubscribe(() -> cancelSyncRemoteControllerRequest(key));
    }

    /**
     * The remoteController captured here is the one given when syncRemoteController was called.
     * Changes made to that object before subscribing are seen by the request built at subscribe
     * time.
     */
    final Observable<ConfigResult> createSyncRemoteControllerObservable(RemoteController remoteController, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                final BleRequest.OnResponseListener<ConfigResult> listener = new BleRequest.OnResponseListener<ConfigResult>() {
                    @Override
                    public void onResponse(ConfigResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                SyncRemoteControllerRequest request = new SyncRemoteControllerRequest(remoteController, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelSyncRemoteControllerRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Emits one RemoteController per subscription. The listener completes after the first
     * response, so a subscription yields a single item, not up to maxSize items.
     */
    @Override
    public Observable<RemoteController> getRemoteControllers(String macAddress, int maxSize) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // Unlike every other key in this class, this one carries an operation prefix and maxSize.
        // With address "M", time 123 and maxSize 5 it becomes "getRemoteControllersM1235". The
        // parts are joined without separators.
        String key = "getRemoteControllers" + macAddress + System.currentTimeMillis() + maxSize;
        return Observable.just(macAddress)
                .flatMap(address -> createGetRemoteControllersObservable(maxSize, address, key))
                .doOnUnsubscribe(() -> cancelGetRemoteControllersRequest(key));
    }

    /**
     * maxSize reaches RemoteControllersRequest unchanged; this class neither checks it for zero or
     * negative values nor compares it with the result.
     */
    final Observable<RemoteController> createGetRemoteControllersObservable(int maxSize, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<RemoteController>() {
            @Override
            public void call(Subscriber<? super RemoteController> subscriber) {
                final BleRequest.OnResponseListener<RemoteController> listener = new BleRequest.OnResponseListener<RemoteController>() {
                    @Override
                    public void onResponse(RemoteController response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                RemoteControllersRequest request = new RemoteControllersRequest(maxSize, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelGetRemoteControllersRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Sends the isRemainder flag and emits one ConfigResult. The flag is not part of the key, so
     * true and false calls for the same address in one millisecond share a key.
     */
    @Override
    public Observable<ConfigResult> setRemainderRange(String macAddress, boolean isRemainder) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createSetRemainderRangeObservable(isRemainder, address, key))
                .doOnUnsubscribe(() -> cancelSetRemainderRangeRequest(key));
    }

    final Observable<ConfigResult> createSetRemainderRangeObservable(boolean isRemainder, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                final BleRequest.OnResponseListener<ConfigResult> listener = new BleRequest.OnResponseListener<ConfigResult>() {
                    @Override
                    public void onResponse(ConfigResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // isRemainder is captured when setRemainderRange is called, not read again at
                // subscribe time.
                SetRemainderRangeRequest request = new SetRemainderRangeRequest(isRemainder, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelSetRemainderRangeRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Reads back the state that setRemainderRange writes and emits one RemainderRangeStatus. This
     * class keeps no copy of that state, so every read goes to the device.
     */
    @Override
    public Observable<RemainderRangeStatus> getRemainderRangeStatus(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createGetRemainderRangeStatusObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetRemainderRangeStatusRequest(key));
    }

    final Observable<RemainderRangeStatus> createGetRemainderRangeStatusObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<RemainderRangeStatus>() {
            @Override
            public void call(Subscriber<? super RemainderRangeStatus> subscriber) {
                final BleRequest.OnResponseListener<RemainderRangeStatus> listener = new BleRequest.OnResponseListener<RemainderRangeStatus>() {
                    @Override
                    public void onResponse(RemainderRangeStatus response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                GetRemainderRangeStatusRequest request = new GetRemainderRangeStatusRequest(macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelGetRemainderRangeStatusRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Writes batteryParameter and emits one ConfigResult. The flow is the same as lock with a
     * payload added.
     */
    @Override
    public Observable<ConfigResult> setBatteryParameter(String macAddress, BatteryParameter batteryParameter) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createSetBatteryParameterObservable(batteryParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetBatteryParameterRequest(key));
    }

    final Observable<ConfigResult> createSetBatteryParameterObservable(BatteryParameter batteryParameter, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                final BleRequest.OnResponseListener<ConfigResult> listener = new BleRequest.OnResponseListener<ConfigResult>() {
                    @Override
                    public void onResponse(ConfigResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // batteryParameter is handed to the request by reference when the subscription
                // starts.
                SetBatteryParameterRequest request = new SetBatteryParameterRequest(batteryParameter, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelSetBatteryParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Reads the battery settings and emits one BatteryParameter, the same model type that
     * setBatteryParameter writes.
     */
    @Override
    public Observable<BatteryParameter> getBatteryParameter(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createGetBatteryParameterObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetBatteryParameterRequest(key));
    }

    final Observable<BatteryParameter> createGetBatteryParameterObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<BatteryParameter>() {
            @Override
            public void call(Subscriber<? super BatteryParameter> subscriber) {
                final BleRequest.OnResponseListener<BatteryParameter> listener = new BleRequest.OnResponseListener<BatteryParameter>() {
                    @Override
                    public void onResponse(BatteryParameter response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                GetBatteryParameterRequest request = new GetBatteryParameterRequest(macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelGetBatteryParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Writes electricMachineParameter and emits one ConfigResult. The flow is otherwise identical
     * to setBatteryParameter.
     */
    @Override
    public Observable<ConfigResult> setElectricMachineParameter(String macAddress, ElectricMachineParameter electricMachineParameter) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createSetElectricMachineParameterObservable(electricMachineParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetElectricMachineParameterRequest(key));
    }

    final Observable<ConfigResult> createSetElectricMachineParameterObservable(ElectricMachineParameter electricMachineParameter, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                final BleRequest.OnResponseListener<ConfigResult> listener = new BleRequest.OnResponseListener<ConfigResult>() {
                    @Override
                    public void onResponse(ConfigResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                SetElectricMachineParameterRequest request = new SetElectricMachineParameterRequest(electricMachineParameter, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelSetElectricMachineParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Reads the motor settings and emits one ElectricMachineParameter, the type that
     * setElectricMachineParameter writes.
     */
    @Override
    public Observable<ElectricMachineParameter> getElectricMachineParameter(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createGetElectricMachineParameterObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetElectricMachineParameterRequest(key));
    }

    final Observable<ElectricMachineParameter> createGetElectricMachineParameterObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<ElectricMachineParameter>() {
            @Override
            public void call(Subscriber<? super ElectricMachineParameter> subscriber) {
                final BleRequest.OnResponseListener<ElectricMachineParameter> listener = new BleRequest.OnResponseListener<ElectricMachineParameter>() {
                    @Override
                    public void onResponse(ElectricMachineParameter response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                GetElectricMachineParameterRequest request = new GetElectricMachineParameterRequest(macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelGetElectricMachineParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Writes ecuParameter and emits one ConfigResult. The parameter type is RK4102ECUParameter,
     * the same type getECUParameter emits.
     */
    @Override
    public Observable<ConfigResult> setECUParameter(String macAddress, RK4102ECUParameter ecuParameter) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createSetECUParameterObservable(ecuParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetECUParameterRequest(key));
    }

    final Observable<ConfigResult> createSetECUParameterObservable(RK4102ECUParameter ecuParameter, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                final BleRequest.OnResponseListener<ConfigResult> listener = new BleRequest.OnResponseListener<ConfigResult>() {
                    @Override
                    public void onResponse(ConfigResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // ecuParameter is read by the request, not by this class, so a null value is not
                // rejected here.
                SetECUParameterRequest request = new SetECUParameterRequest(ecuParameter, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelSetECUParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Reads the ECU settings and emits one RK4102ECUParameter per subscription.
     */
    @Override
    public Observable<RK4102ECUParameter> getECUParameter(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createGetECUParameterObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetECUParameterRequest(key));
    }

    final Observable<RK4102ECUParameter> createGetECUParameterObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<RK4102ECUParameter>() {
            @Override
            public void call(Subscriber<? super RK4102ECUParameter> subscriber) {
                final BleRequest.OnResponseListener<RK4102ECUParameter> listener = new BleRequest.OnResponseListener<RK4102ECUParameter>() {
                    @Override
                    public void onResponse(RK4102ECUParameter response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                GetECUParameterRequest request = new GetECUParameterRequest(macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelGetECUParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Writes custParameter and emits one ConfigResult. The flow is identical to the other set...
     * methods.
     */
    @Override
    public Observable<ConfigResult> setCustParameter(String macAddress, CustParameter custParameter) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createSetCustParameterObservable(custParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetCustParameterRequest(key));
    }

    final Observable<ConfigResult> createSetCustParameterObservable(CustParameter custParameter, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                final BleRequest.OnResponseListener<ConfigResult> listener = new BleRequest.OnResponseListener<ConfigResult>() {
                    @Override
                    public void onResponse(ConfigResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                SetCustParameterRequest request = new SetCustParameterRequest(custParameter, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelSetCustParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Reads back one CustParameter, the type setCustParameter writes.
     */
    @Override
    public Observable<CustParameter> getCustParameter(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createGetCustParameterObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetCustParameterRequest(key));
    }

    final Observable<CustParameter> createGetCustParameterObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<CustParameter>() {
            @Override
            public void call(Subscriber<? super CustParameter> subscriber) {
                final BleRequest.OnResponseListener<CustParameter> listener = new BleRequest.OnResponseListener<CustParameter>() {
                    @Override
                    public void onResponse(CustParameter response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                GetCustParameterRequest request = new GetCustParameterRequest(macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelGetCustParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Writes callAndMsgParameter and emits one ConfigResult. This class has no matching get method
     * for it.
     */
    @Override
    public Observable<ConfigResult> setCallAndMsgParameter(String macAddress, CallAndMsgParameter callAndMsgParameter) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createSetCallAndMsgParameterObservable(callAndMsgParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetCallAndMsgParameterRequest(key));
    }

    final Observable<ConfigResult> createSetCallAndMsgParameterObservable(CallAndMsgParameter callAndMsgParameter, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                final BleRequest.OnResponseListener<ConfigResult> listener = new BleRequest.OnResponseListener<ConfigResult>() {
                    @Override
                    public void onResponse(ConfigResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // callAndMsgParameter is passed through unchanged; this class adds no checks.
                SetCallAndMsgParameterRequest request = new SetCallAndMsgParameterRequest(callAndMsgParameter, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelSetCallAndMsgParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Writes motorControllerParameter and emits one ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setMotorControllerParameter(String macAddress, MotorControllerParameter motorControllerParameter) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createSetMotorControllerParameterObservable(motorControllerParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetMotorControllerParameterRequest(key));
    }

    final Observable<ConfigResult> createSetMotorControllerParameterObservable(MotorControllerParameter motorControllerParameter, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                final BleRequest.OnResponseListener<ConfigResult> listener = new BleRequest.OnResponseListener<ConfigResult>() {
                    @Override
                    public void onResponse(ConfigResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                SetMotorControllerParameterRequest request = new SetMotorControllerParameterRequest(motorControllerParameter, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelSetMotorControllerParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Reads back one MotorControllerParameter, the type setMotorControllerParameter writes.
     */
    @Override
    public Observable<MotorControllerParameter> getMotorControllerParameter(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createGetMotorControllerParameterObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetMotorControllerParameterRequest(key));
    }

    final Observable<MotorControllerParameter> createGetMotorControllerParameterObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<MotorControllerParameter>() {
            @Override
            public void call(Subscriber<? super MotorControllerParameter> subscriber) {
                final BleRequest.OnResponseListener<MotorControllerParameter> listener = new BleRequest.OnResponseListener<MotorControllerParameter>() {
                    @Override
                    public void onResponse(MotorControllerParameter response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                GetMotorControllerParameterRequest request = new GetMotorControllerParameterRequest(macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelGetMotorControllerParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Writes speedParameter and emits one ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setSpeedParameter(String macAddress, SpeedParameter speedParameter) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createSetSpeedParameterObservable(speedParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetSpeedParameterRequest(key));
    }

    final Observable<ConfigResult> createSetSpeedParameterObservable(SpeedParameter speedParameter, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                final BleRequest.OnResponseListener<ConfigResult> listener = new BleRequest.OnResponseListener<ConfigResult>() {
                    @Override
                    public void onResponse(ConfigResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                SetSpeedParameterRequest request = new SetSpeedParameterRequest(speedParameter, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelSetSpeedParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Reads back one SpeedParameter, the type setSpeedParameter writes.
     */
    @Override
    public Observable<SpeedParameter> getSpeedParameter(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createGetSpeedParameterObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetSpeedParameterRequest(key));
    }

    final Observable<SpeedParameter> createGetSpeedParameterObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<SpeedParameter>() {
            @Override
            public void call(Subscriber<? super SpeedParameter> subscriber) {
                final BleRequest.OnResponseListener<SpeedParameter> listener = new BleRequest.OnResponseListener<SpeedParameter>() {
                    @Override
                    public void onResponse(SpeedParameter response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                GetSpeedParameterRequest request = new GetSpeedParameterRequest(macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelGetSpeedParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Writes gearParameter and emits one ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setGearParameter(String macAddress, GearParameter gearParameter) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createSetGearParameterObservable(gearParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetGearParameterRequest(key));
    }

    final Observable<ConfigResult> createSetGearParameterObservable(GearParameter gearParameter, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                final BleRequest.OnResponseListener<ConfigResult> listener = new BleRequest.OnResponseListener<ConfigResult>() {
                    @Override
                    public void onResponse(ConfigResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                SetGearParameterRequest request = new SetGearParameterRequest(gearParameter, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelSetGearParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Reads back one GearParameter, the type setGearParameter writes.
     */
    @Override
    public Observable<GearParameter> getGearParameter(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createGetGearParameterObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetGearParameterRequest(key));
    }

    final Observable<GearParameter> createGetGearParameterObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<GearParameter>() {
            @Override
            public void call(Subscriber<? super GearParameter> subscriber) {
                final BleRequest.OnResponseListener<GearParameter> listener = new BleRequest.OnResponseListener<GearParameter>() {
                    @Override
                    public void onResponse(GearParameter response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                GetGearParameterRequest request = new GetGearParameterRequest(macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelGetGearParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Writes turboParameter and emits one ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setTurboParameter(String macAddress, TurboParameter turboParameter) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createSetTurboParameterObservable(turboParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetTurboParameterRequest(key));
    }

    final Observable<ConfigResult> createSetTurboParameterObservable(TurboParameter turboParameter, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                final BleRequest.OnResponseListener<ConfigResult> listener = new BleRequest.OnResponseListener<ConfigResult>() {
                    @Override
                    public void onResponse(ConfigResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                SetTurboParameterRequest request = new SetTurboParameterRequest(turboParameter, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelSetTurboParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Reads back one TurboParameter, the type setTurboParameter writes.
     */
    @Override
    public Observable<TurboParameter> getTurboParameter(String macAddress) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createGetTurboParameterObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetTurboParameterRequest(key));
    }

    final Observable<TurboParameter> createGetTurboParameterObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<TurboParameter>() {
            @Override
            public void call(Subscriber<? super TurboParameter> subscriber) {
                final BleRequest.OnResponseListener<TurboParameter> listener = new BleRequest.OnResponseListener<TurboParameter>() {
                    @Override
                    public void onResponse(TurboParameter response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                GetTurboParameterRequest request = new GetTurboParameterRequest(macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelGetTurboParameterRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Sends the isEnable flag and emits one ConfigResult. This class has no matching get method,
     * and the flag is not part of the key.
     */
    @Override
    public Observable<ConfigResult> setGatewayStatus(String macAddress, boolean isEnable) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createSetGatewayStatusObservable(isEnable, address, key))
                .doOnUnsubscribe(() -> cancelSetGatewayStatusRequest(key));
    }

    final Observable<ConfigResult> createSetGatewayStatusObservable(boolean isEnable, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(Subscriber<? super ConfigResult> subscriber) {
                final BleRequest.OnResponseListener<ConfigResult> listener = new BleRequest.OnResponseListener<ConfigResult>() {
                    @Override
                    public void onResponse(ConfigResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // isEnable is captured when setGatewayStatus is called.
                SetGatewayStatusRequest request = new SetGatewayStatusRequest(isEnable, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelSetGatewayStatusRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Opens the upgrade sequence by name and emits one UpgradeRequestResult. This class keeps no
     * upgrade state and enforces no order among requestUpgrade, startPackage, transmitFrameData,
     * endPackage and checkUpgradeFileMD5, so any required order has to come from the caller.
     */
    @Override
    public Observable<UpgradeRequestResult> requestUpgrade(String macAddress, UpgradeFirmware upgradeFirmware) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createRequestUpgradeObservable(upgradeFirmware, address, key))
                .doOnUnsubscribe(() -> cancelRequestUpgradeRequest(key));
    }

    final Observable<UpgradeRequestResult> createRequestUpgradeObservable(UpgradeFirmware upgradeFirmware, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<UpgradeRequestResult>() {
            @Override
            public void call(Subscriber<? super UpgradeRequestResult> subscriber) {
                final BleRequest.OnResponseListener<UpgradeRequestResult> listener = new BleRequest.OnResponseListener<UpgradeRequestResult>() {
                    @Override
                    public void onResponse(UpgradeRequestResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // The request class is UpgradeRequestPackageRequest, built from upgradeFirmware
                // and the address.
                UpgradeRequestPackageRequest request = new UpgradeRequestPackageRequest(upgradeFirmware, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelRequestUpgradeRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Sends upgradeStartPackage and emits one UpgradeResult. startPackage, transmitFrameData,
     * endPackage and checkUpgradeFileMD5 all report through UpgradeResult.
     */
    @Override
    public Observable<UpgradeResult> startPackage(String macAddress, UpgradeStartPackage upgradeStartPackage) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createStartPackageObservable(upgradeStartPackage, address, key))
                .doOnUnsubscribe(() -> cancelStartPackageRequest(key));
    }

    final Observable<UpgradeResult> createStartPackageObservable(UpgradeStartPackage upgradeStartPackage, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(Subscriber<? super UpgradeResult> subscriber) {
                final BleRequest.OnResponseListener<UpgradeResult> listener = new BleRequest.OnResponseListener<UpgradeResult>() {
                    @Override
                    public void onResponse(UpgradeResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                UpgradeStartPackageRequest request = new UpgradeStartPackageRequest(upgradeStartPackage, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelStartPackageRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Sends one frame and emits one UpgradeResult. Each call passes the queue check and gets a key
     * of its own, so every frame is a separate request that can be cancelled alone.
     */
    @Override
    public Observable<UpgradeResult> transmitFrameData(String macAddress, byte[] frameContentData) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createTransmitFrameDataObservable(frameContentData, address, key))
                .doOnUnsubscribe(() -> cancelTransmitFrameDataRequest(key));
    }

    /**
     * The frameContentData array reference goes to UpgradeTransmitFrameDataRequest and plays no
     * part in the key. Two frames for the same address in the same millisecond therefore share a
     * key, and the later put replaces the earlier entry.
     */
    final Observable<UpgradeResult> createTransmitFrameDataObservable(byte[] frameContentData, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(Subscriber<? super UpgradeResult> subscriber) {
                final BleRequest.OnResponseListener<UpgradeResult> listener = new BleRequest.OnResponseListener<UpgradeResult>() {
                    @Override
                    public void onResponse(UpgradeResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                UpgradeTransmitFrameDataRequest request = new UpgradeTransmitFrameDataRequest(frameContentData, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelTransmitFrameDataRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Sends upgradeEndPackage and emits one UpgradeResult. Nothing here checks that frames were
     * sent before it.
     */
    @Override
    public Observable<UpgradeResult> endPackage(String macAddress, UpgradeEndPackage upgradeEndPackage) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createEndPackageObservable(upgradeEndPackage, address, key))
                .doOnUnsubscribe(() -> cancelEndPackageRequest(key));
    }

    final Observable<UpgradeResult> createEndPackageObservable(UpgradeEndPackage upgradeEndPackage, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(Subscriber<? super UpgradeResult> subscriber) {
                final BleRequest.OnResponseListener<UpgradeResult> listener = new BleRequest.OnResponseListener<UpgradeResult>() {
                    @Override
                    public void onResponse(UpgradeResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                UpgradeEndPackageRequest request = new UpgradeEndPackageRequest(upgradeEndPackage, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelEndPackageRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Sends upgradeCheck and emits one UpgradeResult. The request class is
     * UpgradeCheckUpgradeFilePackageRequest; the MD5 in the method name appears only there.
     */
    @Override
    public Observable<UpgradeResult> checkUpgradeFileMD5(String macAddress, UpgradeFirmwareCheck upgradeCheck) {
        if (mRequestQueue.d() > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis();
        return Observable.just(macAddress)
                .flatMap(address -> createCheckUpgradeFileMD5Observable(upgradeCheck, address, key))
                .doOnUnsubscribe(() -> cancelCheckUpgradeFileMD5Request(key));
    }

    final Observable<UpgradeResult> createCheckUpgradeFileMD5Observable(UpgradeFirmwareCheck upgradeCheck, String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(Subscriber<? super UpgradeResult> subscriber) {
                final BleRequest.OnResponseListener<UpgradeResult> listener = new BleRequest.OnResponseListener<UpgradeResult>() {
                    @Override
                    public void onResponse(UpgradeResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                final BleRequest.OnErrorListener errorListener = new BleRequest.OnErrorListener() {
                    @Override
                    public void onError(ErrorParams errorParams) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // upgradeCheck is passed through unchanged; this class computes nothing from it.
                UpgradeCheckUpgradeFilePackageRequest request = new UpgradeCheckUpgradeFilePackageRequest(upgradeCheck, macAddress, listener, errorListener);
                mRequestQueue.a(request);
                allRequest.put(key, request);
            }
        });
    }

    final void cancelCheckUpgradeFileMD5Request(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }

        }

    }

    /**
     * Replaces any creator set before. Null is accepted and clears the field.
     */
    @Override
    public void setAuthCodeCreator(AuthCodeCreator pAuthCodeCreator) {
        mAuthCodeCreator = pAuthCodeCreator;
    }

    /**
     * The part every request below shares. Each one is built inside an OnSubscribe above with that
     * subscription's listeners, and takes the service's AuthCodeCreator when it is built: BasicBle
     * asks the request for it on every (re)connect, so a request without it cannot connect.
     */
    abstract class Rk4102Request<T> extends BleRequest<T> {
        // The frame written to the target, set by each request's constructor
        byte[] data;

        Rk4102Request(int method, String url, OnResponseListener<T> listener, OnErrorListener errorListener) {
            super(method, url, null, listener::onResponse, error -> errorListener.onError(new ErrorParams(error)));
            // The auth code creator comes from the shared service, so every request from that service
            // uses the same creator.
            setAuthCodeCreator(Rk4102ApiServiceImpl.this.mAuthCodeCreator);
        }

        @Override
        public byte[] getWriteValue() {
            return data;
        }

        /**
         * A payload that cannot be built reaches the subscriber through the error listener, and the
         * request is cancelled, so nothing is sent.
         */
        void cancel(OnErrorListener errorListener, Exception e) {
            e.printStackTrace();
            errorListener.onError(new ErrorParams(new ParseError(e)));
            cancel();
        }
    }

    /**
     * Writes key function command type to the vehicle and emits the parsed result. Unlike the
     * parameter classes, this one sends no entity body.
     */
    class RemoteControlRequest extends Rk4102Request<RemoteControlResult> {
        static final int TYPE_LOCK = 0;
        static final int TYPE_UNLOCK = 17;
        static final int TYPE_FIND = 1;
        static final int TYPE_OPENBOX = 2;
        static final int TYPE_POWERON = 4;
        static final int TYPE_POWEROFF = 5;

        RemoteControlRequest(String address, int type, OnResponseListener<RemoteControlResult> listener, OnErrorListener errorListener) {
            // This is the same characteristic as the other key function commands; only the argument to
            // l.a differs.
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC), listener, errorListener);
            data = l.a(type);
            // A new RemoteControlResult is filled from the response bytes each time. If conversion
            // throws, the subscriber gets a ParseError and the parser returns null.
            ResponseDataParser dataParser = responseData -> {
                RemoteControlResult remoteControlResult = null;
                try {
                    remoteControlResult = RkFieldConverter.bytes2entity(new RemoteControlResult(), responseData.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                }
                return remoteControlResult;
            };
            setResponseDataParser(dataParser);
        }
    }

    /**
     * Reads the sync data characteristic and emits the parsed vehicle status.
     */
    class VehicleStatusRequest extends Rk4102Request<VehicleStatus> {

        VehicleStatusRequest(String address, OnResponseListener<VehicleStatus> listener, OnErrorListener errorListener) {
            // No payload is passed, unlike the key function commands, and the type argument is 0
            // rather than 1. On success the subscriber gets one value and then completion.
            super(0, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_SYNCDATA), listener, errorListener);
            // A new VehicleStatus is filled from the response bytes each time. If conversion throws,
            // the subscriber gets a ParseError and the parser returns null.
            ResponseDataParser dataParser = responseData -> {
                VehicleStatus vehicleStatus = null;
                try {
                    vehicleStatus = RkFieldConverter.bytes2entity(new VehicleStatus(), responseData.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                }
                return vehicleStatus;
            };
            setResponseDataParser(dataParser);
        }
    }

    /**
     * Reads the fault state; the vehicle answers the read with a fault notification.
     */
    class GetFaultRequest extends Rk4102Request<RK4102Fault> {

        GetFaultRequest(String address, OnResponseListener<RK4102Fault> listener, OnErrorListener errorListener) {
            // method 0: read the fault characteristic without a payload
            super(0, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_FAULTDATA), listener, errorListener);
            setRetryPolicy(new g(30000, 0, 1.0f));
            setResponseDataParser(new ResponseDataParser<RK4102Fault>() {
                @Override
                public RK4102Fault parse(e response) {
                    RK4102Fault result = null;
                    try {
                        // The raw response bytes are converted directly, with no transform before
                        // bytes2entity.
                        result = RkFieldConverter.bytes2entity(new RK4102Fault(), response.a);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                        ex.printStackTrace();
                        // The parser reports the failure to the subscriber itself and returns null.
                        errorListener.onError(new ErrorParams(new ParseError(ex)));
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Firmware version query. This is a write with a payload rather than a plain read.
     */
    class GetFirmwareVersionRequest extends Rk4102Request<FirmwareVersion> {

        GetFirmwareVersionRequest(int type, String address, OnResponseListener<FirmwareVersion> listener, OnErrorListener errorListener) {
            // method 1: write the version query payload
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            // The (byte) cast keeps only the low 8 bits of type; for example, 257 is sent as 1 and 255
            // is sent as -1.
            data = l.a(0, 241, new byte[]{(byte) type});
            // No retry policy is set on this request, unlike the fault read.
            setResponseDataParser(new ResponseDataParser<FirmwareVersion>() {
                @Override
                public FirmwareVersion parse(e response) {
                    FirmwareVersion firmwareVersion = null;

                    try {
                        // Unlike the fault read, the response bytes pass through l.a before
                        // conversion.
                        firmwareVersion = RkFieldConverter.bytes2entity(new FirmwareVersion(), l.a(response.a));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                        ex.printStackTrace();
                        // A conversion failure reaches the subscriber as a ParseError, and the parser
                        // then returns null.
                        errorListener.onError(new ErrorParams(new ParseError(ex)));
                    }
                    return firmwareVersion;
                }
            });
        }
    }

    /**
     * Writes a RemoteController entry and emits the device's ConfigResult.
     */
    class SyncRemoteControllerRequest extends Rk4102Request<ConfigResult> {

        SyncRemoteControllerRequest(RemoteController remoteController, String address, OnResponseListener<ConfigResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            try {
                // entity2bytes can throw; the catch turns that into onError, and nothing is sent.
                data = l.a(1, 12, RkFieldConverter.<RemoteController>entity2bytes(remoteController));
            } catch (Exception e) {
                cancel(errorListener, e);
            }
            // A parse failure both signals onError and returns null, as in the other requests.
            setResponseDataParser(e -> {
                ConfigResult result = null;
                try {
                    result = RkFieldConverter.<ConfigResult>bytes2entity(new ConfigResult(), e.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e1) {
                    e1.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e1)));
                }
                return result;
            });
        }
    }

    /**
     * Reads the RemoteController at index and emits it once.
     */
    class RemoteControllersRequest extends Rk4102Request<RemoteController> {

        RemoteControllersRequest(int index, String address, OnResponseListener<RemoteController> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            // The index travels as a single byte, so values above 255 wrap; e.g. 257 is sent as 1.
            data = l.a(0, 12, new byte[]{(byte) index});
            // The payload passes through l.a before conversion, unlike the other requests here, which
            // hand e.a to bytes2entity directly.
            setResponseDataParser(e -> {
                RemoteController remoteController = null;
                try {
                    remoteController = RkFieldConverter.<RemoteController>bytes2entity(new RemoteController(), l.a(e.a));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e1) {
                    e1.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e1)));
                }
                return remoteController;
            });
        }
    }

    /**
     * Builds a write that sends the display flag through the same parameter characteristic as the
     * other reads and writes, and delivers the device's config result to the subscriber.
     */
    class SetRemainderRangeRequest extends Rk4102Request<ConfigResult> {

        SetRemainderRangeRequest(boolean display, String address, OnResponseListener<ConfigResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            // Write command (first argument 1) for parameter 15, the same number the remainder
            // range read uses with 0.
            data = l.a(1, 15, l.a(l.a(display)));
            setResponseDataParser(new ResponseDataParser() {
                @Override
                public Object parse(e data) {
                    ConfigResult result = null;
                    // A parse failure reports onError but still returns null, so the subscriber
                    // may see both this error and a later callback.
                    try {
                        result = RkFieldConverter.bytes2entity(new ConfigResult(), data.a);
                    }
                    catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        errorListener.onError(new ErrorParams(new ParseError(e)));
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Reads the remainder range status: a read command (first argument 0) for parameter 15 with no
     * payload.
     */
    class GetRemainderRangeStatusRequest extends Rk4102Request<RemainderRangeStatus> {

        GetRemainderRangeStatusRequest(String address, OnResponseListener<RemainderRangeStatus> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            data = l.a(0, 15, null);
            setResponseDataParser(new ResponseDataParser() {
                @Override
                public Object parse(e data) {
                    RemainderRangeStatus result = null;
                    try {
                        // The raw response goes through l.a before conversion, which the write-side
                        // parsers skip and convert data.a directly.
                        byte[] bytes = l.a(data.a);
                        result = RkFieldConverter.bytes2entity(new RemainderRangeStatus(), bytes);
                    }
                    catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        // On parse failure onError is sent and null is returned, so the request
                        // framework still receives a result.
                        errorListener.onError(new ErrorParams(new ParseError(e)));
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Writes a BatteryParameter as parameter 3 and emits the device's ConfigResult.
     */
    class SetBatteryParameterRequest extends Rk4102Request<ConfigResult> {

        SetBatteryParameterRequest(BatteryParameter batteryParameter, String address, OnResponseListener<ConfigResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            try {
                // Serialising the entity can throw, so it stays inside the try and its failure reaches
                // the subscriber through onError.
                byte[] bytes = RkFieldConverter.entity2bytes(batteryParameter);
                // First argument 1 marks a write; GetBatteryParameterRequest reads the same
                // parameter 3 with 0.
                data = l.a(1, 3, bytes);
            } catch (Exception e) {
                cancel(errorListener, e);
            }
            setResponseDataParser(new ResponseDataParser() {
                @Override
                public Object parse(e data) {
                    ConfigResult result = null;
                    try {
                        // The reply is converted directly from data.a without the l.a step used by
                        // the get requests.
                        result = RkFieldConverter.bytes2entity(new ConfigResult(), data.a);
                    }
                    catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        errorListener.onError(new ErrorParams(new ParseError(e)));
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Reads parameter 3 and converts the reply into a BatteryParameter.
     */
    class GetBatteryParameterRequest extends Rk4102Request<BatteryParameter> {

        GetBatteryParameterRequest(String address, OnResponseListener<BatteryParameter> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            // A read sends no payload, so the third argument is null.
            data = l.a(0, 3, null);
            setResponseDataParser(new ResponseDataParser() {
                @Override
                public Object parse(e data) {
                    BatteryParameter result = null;
                    try {
                        byte[] bytes = l.a(data.a);
                        result = RkFieldConverter.bytes2entity(new BatteryParameter(), bytes);
                    }
                    catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        // Reports ParseError but returns null, so the subscriber may also receive a
                        // later callback.
                        errorListener.onError(new ErrorParams(new ParseError(e)));
                    }
                    return result;
                }
            });
        }
    }

    /**
     * Writes an ElectricMachineParameter to the device over BLE and emits the ConfigResult the
     * device returns.
     */
    class SetElectricMachineParameterRequest extends Rk4102Request<ConfigResult> {

        SetElectricMachineParameterRequest(ElectricMachineParameter electricMachineParameter, String address, OnResponseListener<ConfigResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            try {
                // The parameter entity is serialized before anything is sent. A conversion failure
                // is therefore caught below and reported through onError, and nothing is sent.
                data = l.a(1, 2, RkFieldConverter.entity2bytes(electricMachineParameter));
            } catch (final Exception e) {
                cancel(errorListener, e);
            }
            setResponseDataParser(responseParser(errorListener));
        }

        /**
         * A parse failure reports a ParseError to the subscriber and returns null. The raw response
         * bytes are mapped onto a new ConfigResult without further decoding.
         */
        private ResponseDataParser responseParser(final OnErrorListener errorListener) {
            return response -> {
                try {
                    return RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                    final Exception e = ex;
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                    return null;
                }
            };
        }
    }

    /**
     * Reads the ElectricMachineParameter from the device. It uses the same service and
     * characteristic as the write, with the first argument of l.a set to 0 and no payload.
     */
    class GetElectricMachineParameterRequest extends Rk4102Request<ElectricMachineParameter> {

        GetElectricMachineParameterRequest(String address, OnResponseListener<ElectricMachineParameter> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            data = l.a(0, 2, null);
            setResponseDataParser(responseParser(errorListener));
        }

        /**
         * The response bytes are first passed through l.a before entity mapping, whereas the write
         * replies are mapped directly. On a conversion failure it emits a ParseError and returns null.
         */
        private ResponseDataParser responseParser(final OnErrorListener errorListener) {
            return response -> {
                try {
                    return RkFieldConverter.bytes2entity(new ElectricMachineParameter(),
                            l.a(response.a));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                    final Exception e = ex;
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                    return null;
                }
            };
        }
    }

    /**
     * Writes an RK4102ECUParameter block and emits the device's ConfigResult. It follows the same
     * pattern as the motor-parameter write, but passes 22 instead of 2 as the second argument to l.a.
     */
    class SetECUParameterRequest extends Rk4102Request<ConfigResult> {

        SetECUParameterRequest(RK4102ECUParameter ecuParameter, String address, OnResponseListener<ConfigResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            try {
                // Serialization happens inside the try block, so a converter exception reaches the
                // subscriber as onError and the request is never sent.
                data = l.a(1, 22, RkFieldConverter.entity2bytes(ecuParameter));
            } catch (final Exception e) {
                cancel(errorListener, e);
            }
            setResponseDataParser(responseParser(errorListener));
        }

        /**
         * The reply is mapped straight onto a ConfigResult. If mapping fails, the subscriber gets a
         * ParseError and the parser returns null.
         */
        private ResponseDataParser responseParser(final OnErrorListener errorListener) {
            return response -> {
                try {
                    return RkFieldConverter.bytes2entity(new ConfigResult(),
                            response.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                    final Exception e = ex;
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                    return null;
                }
            };
        }
    }

    /**
     * Reads the RK4102ECUParameter block. It pairs with the 22 write and passes 0 as the first
     * argument and no payload.
     */
    class GetECUParameterRequest extends Rk4102Request<RK4102ECUParameter> {

        GetECUParameterRequest(String address, OnResponseListener<RK4102ECUParameter> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            data = l.a(0, 22, null);
            setResponseDataParser(responseParser(errorListener));
        }

        /**
         * The response bytes go through l.a before being mapped onto a new RK4102ECUParameter, as in
         * the other read. A mapping failure emits a ParseError and returns null.
         */
        private ResponseDataParser responseParser(final OnErrorListener errorListener) {
            return response -> {
                try {
                    return RkFieldConverter.bytes2entity(new RK4102ECUParameter(),
                            l.a(response.a));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                    final Exception e = ex;
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                    return null;
                }
            };
        }
    }

    /**
     * Writes a CustParameter and emits the device's ConfigResult once, then completes.
     */
    class SetCustParameterRequest extends Rk4102Request<ConfigResult> {

        SetCustParameterRequest(CustParameter custParameter, String address, OnResponseListener<ConfigResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address,
                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                    CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            // Any exception while building, including entity conversion, goes to the subscriber
            // through onError.
            try {
                // The entity is converted to bytes up front, so a conversion failure stops the write
                // before anything is sent.
                byte[] b2 = RkFieldConverter.entity2bytes(custParameter);
                // Same code 23 as GetCustParameterRequest, with 1 here in place of 0 there, and
                // the converted body attached.
                data = l.a(1, 23, b2);
            } catch (Exception ex) {
                cancel(errorListener, ex);
            }
            setResponseDataParser(new ResponseDataParser<ConfigResult>() {
                @Override
                public ConfigResult parse(e d) {
                    // Returning null after onError leaves the subscriber already terminated by the
                    // ParseError.
                    ConfigResult data = null;
                    try {
                        data = RkFieldConverter.bytes2entity(
                                new ConfigResult(), d.a);
                    } catch (IllegalAccessException | RkFieldException
                            | FieldConvertException ex) {
                        ex.printStackTrace();
                        errorListener.onError(new ErrorParams(new ParseError(ex)));
                    }
                    return data;
                }
            });
        }
    }

    /**
     * Reads the CustParameter block with a request that carries no body, and emits the decoded entity
     * once.
     */
    class GetCustParameterRequest extends Rk4102Request<CustParameter> {

        GetCustParameterRequest(String address, OnResponseListener<CustParameter> listener, OnErrorListener errorListener) {
            super(1, f.a(address,
                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                    CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            // Same code 23 as the write, with 0 in place of 1 and a null body.
            data = l.a(0, 23, null);
            setResponseDataParser(new ResponseDataParser<CustParameter>() {
                @Override
                public CustParameter parse(e d) {
                    CustParameter data = null;
                    try {
                        // Unlike the write paths, the response bytes pass through l.a before
                        // conversion, so the entity is not built from d.a directly.
                        data = RkFieldConverter.bytes2entity(
                                new CustParameter(), l.a(d.a));
                    } catch (IllegalAccessException | RkFieldException
                            | FieldConvertException ex) {
                        ex.printStackTrace();
                        // The ParseError is delivered here and null is returned, so the subscriber
                        // is already terminated.
                        errorListener.onError(new ErrorParams(new ParseError(ex)));
                    }
                    return data;
                }
            });
        }
    }

    /**
     * Writes call and message settings and emits the device's ConfigResult once.
     */
    class SetCallAndMsgParameterRequest extends Rk4102Request<ConfigResult> {

        SetCallAndMsgParameterRequest(CallAndMsgParameter callAndMsgParameter, String address, OnResponseListener<ConfigResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address,
                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                    CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            // This body is built by a.a, not RkFieldConverter, so its byte layout follows a
            // different encoder than CustParameter.
            byte[] b2 = com.garvatec.ble.a.a(callAndMsgParameter);
            // Code 24 and the same characteristic as the CustParameter write (23); only the code
            // differs.
            data = l.a(1, 24, b2);
            setResponseDataParser(new ResponseDataParser<ConfigResult>() {
                @Override
                public ConfigResult parse(e d) {
                    ConfigResult data = null;
                    try {
                        // The reply is decoded directly from d.a, the same as the other write
                        // paths.
                        data = RkFieldConverter.bytes2entity(
                                new ConfigResult(), d.a);
                    } catch (IllegalAccessException | RkFieldException
                            | FieldConvertException ex) {
                        ex.printStackTrace();
                        errorListener.onError(new ErrorParams(new ParseError(ex)));
                    }
                    return data;
                }
            });
        }
    }

    /**
     * Writes a motor controller parameter block to the device and emits the device's ConfigResult.
     */
    class SetMotorControllerParameterRequest extends Rk4102Request<ConfigResult> {

        SetMotorControllerParameterRequest(MotorControllerParameter motorControllerParameter, String address, OnResponseListener<ConfigResult> listener, OnErrorListener errorListener) {
            // The write goes to the SPIRIT_WRT_PARAM characteristic of the sync-data service. The
            // read in GetMotorControllerParameterRequest uses the same characteristic.
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            try {
                // The first argument 1 marks a write and 0 marks a read. 18 is the command for motor
                // controller parameters; speed parameters use 19.
                data = l.a(1, 18, RkFieldConverter.entity2bytes(motorControllerParameter));
            } catch (Exception ex) {
                cancel(errorListener, ex);
            }
            setResponseDataParser(object -> {
                ConfigResult configResult = null;

                try {
                    // If parsing throws, onError has already been called but null is still
                    // returned. Whether the success listener then runs with null is up to the
                    // request handling.
                    configResult = RkFieldConverter.bytes2entity(new ConfigResult(), object.a);
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(ex)));
                } catch (RkFieldException ex) {
                    ex.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(ex)));
                } catch (FieldConvertException ex) {
                    ex.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(ex)));
                }

                return configResult;
            });
        }
    }

    /**
     * Reads the motor controller parameter block from the device.
     */
    class GetMotorControllerParameterRequest extends Rk4102Request<MotorControllerParameter> {

        GetMotorControllerParameterRequest(String address, OnResponseListener<MotorControllerParameter> listener, OnErrorListener errorListener) {
            // The request type stays 1 even for this read. The read or write choice is carried in the
            // frame built below.
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            // This is a read (0) of command 18 with no payload.
            data = l.a(0, 18, (byte[])null);
            setResponseDataParser(object -> {
                MotorControllerParameter motorControllerParameter = null;

                try {
                    // The reply frame is unwrapped by l.a before its fields are mapped. The
                    // ConfigResult parsers of the writes map object.a directly.
                    motorControllerParameter = RkFieldConverter.bytes2entity(new MotorControllerParameter(), l.a(object.a));
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(ex)));
                } catch (RkFieldException ex) {
                    ex.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(ex)));
                } catch (FieldConvertException ex) {
                    ex.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(ex)));
                }

                return motorControllerParameter;
            });
        }
    }

    /**
     * Writes speed parameters under command 19 and reports the device's ConfigResult.
     */
    class SetSpeedParameterRequest extends Rk4102Request<ConfigResult> {

        SetSpeedParameterRequest(SpeedParameter speedParameter, String address, OnResponseListener<ConfigResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            try {
                // Converting the entity can throw. The catch turns that into onError before
                // anything is sent.
                data = l.a(1, 19, RkFieldConverter.entity2bytes(speedParameter));
            } catch (Exception ex) {
                cancel(errorListener, ex);
            }
            // Any of the three conversion errors is wrapped in ParseError and sent to onError, and
            // the parser then returns null.
            setResponseDataParser(object -> {
                ConfigResult configResult = null;

                try {
                    configResult = RkFieldConverter.bytes2entity(new ConfigResult(), object.a);
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(ex)));
                } catch (RkFieldException ex) {
                    ex.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(ex)));
                } catch (FieldConvertException ex) {
                    ex.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(ex)));
                }

                return configResult;
            });
        }
    }

    /**
     * Builds a BLE request that reads a SpeedParameter and emits it once to the subscriber.
     */
    class GetSpeedParameterRequest extends Rk4102Request<SpeedParameter> {

        GetSpeedParameterRequest(String address, OnResponseListener<SpeedParameter> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            data = l.a(0, 19, null);
            setResponseDataParser(response -> parseSpeedParameter(errorListener, response));
        }

        /**
         * On a conversion failure the subscriber gets a ParseError and null is returned, so the caller
         * must not treat null as a value.
         */
        Object parseSpeedParameter(OnErrorListener errorListener, e response) {
            SpeedParameter param = null;
            try {
                // The payload goes through l.a before conversion, unlike the ConfigResult parsers,
                // which convert response.a directly.
                param = (SpeedParameter)RkFieldConverter.bytes2entity(new SpeedParameter(), l.a(response.a));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            } catch (RkFieldException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            } catch (FieldConvertException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            }
            return param;
        }
    }

    /**
     * Builds a BLE request that writes a GearParameter and emits the ConfigResult the device returns.
     */
    class SetGearParameterRequest extends Rk4102Request<ConfigResult> {

        SetGearParameterRequest(GearParameter gearParameter, String address, OnResponseListener<ConfigResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            try {
                // This uses command 14 with a first argument of 1 and the serialized parameter. The
                // read in GetGearParameterRequest uses the same 14 with 0 and no payload.
                data = l.a(1, 14, RkFieldConverter.entity2bytes(gearParameter));
            } catch (Exception e) {
                cancel(errorListener, e);
            }
            setResponseDataParser(response -> parseConfigResult(errorListener, response));
        }

        /**
         * On a conversion failure the subscriber gets a ParseError and null is returned.
         */
        Object parseConfigResult(OnErrorListener errorListener, e response) {
            ConfigResult result = null;
            try {
                // The raw response.a is converted without the l.a step that the read parsers apply.
                result = (ConfigResult)RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            } catch (RkFieldException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            } catch (FieldConvertException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            }
            return result;
        }
    }

    /**
     * Builds a BLE request that reads the GearParameter that SetGearParameterRequest writes, and
     * emits it once.
     */
    class GetGearParameterRequest extends Rk4102Request<GearParameter> {

        GetGearParameterRequest(String address, OnResponseListener<GearParameter> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            // This is command 14 with 0 and no payload, the read form of the write.
            data = l.a(0, 14, null);
            setResponseDataParser(response -> parseGearParameter(errorListener, response));
        }

        /**
         * On failure the subscriber gets a ParseError and null is returned.
         */
        Object parseGearParameter(OnErrorListener errorListener, e response) {
            GearParameter param = null;
            try {
                param = (GearParameter)RkFieldConverter.bytes2entity(new GearParameter(), l.a(response.a));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            } catch (RkFieldException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            } catch (FieldConvertException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            }
            return param;
        }
    }

    /**
     * Builds a BLE request that writes a TurboParameter and emits the returned ConfigResult.
     */
    class SetTurboParameterRequest extends Rk4102Request<ConfigResult> {

        SetTurboParameterRequest(TurboParameter turboParameter, String address, OnResponseListener<ConfigResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            try {
                // This uses command 20 with 1 and the serialized parameter. Serialization exceptions
                // are caught by the surrounding try.
                data = l.a(1, 20, RkFieldConverter.entity2bytes(turboParameter));
            } catch (Exception e) {
                cancel(errorListener, e);
            }
            setResponseDataParser(response -> parseConfigResult(errorListener, response));
        }

        /**
         * On failure the subscriber gets a ParseError and null is returned.
         */
        Object parseConfigResult(OnErrorListener errorListener, e response) {
            ConfigResult result = null;
            try {
                // The raw bytes are converted without l.a, like the gear write.
                result = (ConfigResult)RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            } catch (RkFieldException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            } catch (FieldConvertException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            }
            return result;
        }
    }

    /**
     * Reads one TurboParameter through the same characteristic that SetGatewayStatusRequest writes
     * to.
     */
    class GetTurboParameterRequest extends Rk4102Request<TurboParameter> {

        GetTurboParameterRequest(String address, OnResponseListener<TurboParameter> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            // Unlike SetGatewayStatusRequest, which passes 1, 21 and a payload, this passes 0, 20 and no
            // payload.
            data = l.a(0, 20, null);
            /**
             * 设置RequestPacket的字段解析器
             */
            setResponseDataParser(response -> {
                // Remains null if conversion throws; the subscriber has then already received a
                // ParseError.
                TurboParameter result = null;
                try {
                    // The raw response goes through l.a before conversion, unlike the other parsers,
                    // which convert response.a directly.
                    result = RkFieldConverter.bytes2entity(new TurboParameter(), l.a(response.a));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                }
                return result;
            });
        }
    }

    /**
     * Sends one config write whose payload is built from open and emits the ConfigResult reply.
     */
    class SetGatewayStatusRequest extends Rk4102Request<ConfigResult> {

        SetGatewayStatusRequest(boolean open, String address, OnResponseListener<ConfigResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
            data = l.a(
                    1,
                    21,
                    l.a(l.a(open))
            );

            /**
             * 设置RequestPacket的字段解析器
             */
            setResponseDataParser(response -> {
                // Null here means parsing failed and onError has already been sent.
                ConfigResult result = null;
                try {
                    result = RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                }
                return result;
            });
        }
    }

    /**
     * Sends an upgrade request carrying the serialized UpgradeFirmware and emits the device's reply.
     */
    class UpgradeRequestPackageRequest extends Rk4102Request<UpgradeRequestResult> {

        UpgradeRequestPackageRequest(UpgradeFirmware upgradeFirmware, String address, OnResponseListener<UpgradeRequestResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE), listener, errorListener);
            // Serialization of upgradeFirmware can throw; the catch sends that to onError
            // instead of letting it escape.
            try {
                data = l.a(
                        8,
                        RkFieldConverter.entity2bytes(upgradeFirmware)
                );
            } catch (Exception e) {
                cancel(errorListener, e);
            }
            // Of the upgrade requests only this one waits 30000; the packet requests wait 5000.
            setRetryPolicy(new g(
                    30000,
                    0,
                    1.0F));

            /**
             * 设置RequestPacket的字段解析器
             */
            setResponseDataParser(response -> {
                // Null result means conversion threw and onError was already delivered.
                UpgradeRequestResult result = null;
                try {
                    result = RkFieldConverter.bytes2entity(new UpgradeRequestResult(), response.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                }
                return result;
            });
        }
    }

    /**
     * Emits one UpgradeResult for the start packet, written to the upgrade characteristic.
     */
    class UpgradeStartPackageRequest extends Rk4102Request<UpgradeResult> {

        UpgradeStartPackageRequest(UpgradeStartPackage upgradeStartPackage, String address, OnResponseListener<UpgradeResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE), listener, errorListener);
            try {
                // Packet is the entity's bytes wrapped by l.a with 1; the end and firmware-check
                // packets use 3 and 5 on the same characteristic, so the number is what tells them
                // apart.
                data = l.a(1, RkFieldConverter.entity2bytes(upgradeStartPackage));
            } catch (Exception e) {
                cancel(errorListener, e);
            }
            setRetryPolicy(new g(5000, 0, 1));
            // If conversion fails, onError is sent from here and null is returned, so the success
            // callback may later see null after the error.
            setResponseDataParser((responseData -> {
                UpgradeResult upgradeResult = null;
                try {
                    upgradeResult = RkFieldConverter.bytes2entity(new UpgradeResult(), responseData.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                }
                return upgradeResult;
            }));
        }
    }

    /**
     * Sends one chunk of raw firmware bytes to the separate upgrade-data characteristic, with no
     * wrapping by l.a.
     */
    class UpgradeTransmitFrameDataRequest extends Rk4102Request<UpgradeResult> {

        UpgradeTransmitFrameDataRequest(byte[] frameData, String address, OnResponseListener<UpgradeResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE_DATA), listener, errorListener);
            // data is passed as given, so the caller must already have framed it.
            data = frameData;
            setRetryPolicy(new g(5000, 0, 1));
            // The reply is not parsed, so the success callback always receives null; subscribers
            // must treat onNext(null) as an acknowledged chunk.
            setResponseDataParser((responseData -> null));
        }
    }

    /**
     * Emits one UpgradeResult for the end packet, sent on the same upgrade characteristic as the start
     * packet.
     */
    class UpgradeEndPackageRequest extends Rk4102Request<UpgradeResult> {

        UpgradeEndPackageRequest(UpgradeEndPackage upgradeEndPackage, String address, OnResponseListener<UpgradeResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE), listener, errorListener);
            try {
                // The end packet is the entity's bytes wrapped by l.a with 3, setting it apart from
                // start (1) and firmware check (5).
                data = l.a(3, RkFieldConverter.entity2bytes(upgradeEndPackage));
            } catch (Exception e) {
                cancel(errorListener, e);
            }
            setRetryPolicy(new g(5000, 0, 1));
            // On a conversion failure onError is sent and null returned, so the success path may
            // still run afterwards with a null result.
            setResponseDataParser((responseData -> {
                UpgradeResult upgradeResult = null;
                try {
                    upgradeResult = RkFieldConverter.bytes2entity(new UpgradeResult(), responseData.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                }
                return upgradeResult;
            }));
        }
    }

    /**
     * Emits one UpgradeResult for the firmware check packet, sent on the upgrade characteristic used
     * by start and end.
     */
    class UpgradeCheckUpgradeFilePackageRequest extends Rk4102Request<UpgradeResult> {

        UpgradeCheckUpgradeFilePackageRequest(UpgradeFirmwareCheck upgradeFirmwareCheck, String address, OnResponseListener<UpgradeResult> listener, OnErrorListener errorListener) {
            super(1, f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE), listener, errorListener);
            try {
                // The check packet is the entity's bytes wrapped by l.a with 5; the start and end
                // packets share this characteristic and use 1 and 3.
                data = l.a(5, RkFieldConverter.entity2bytes(upgradeFirmwareCheck));
            } catch (Exception e) {
                cancel(errorListener, e);
            }
            setRetryPolicy(new g(5000, 0, 1));
            // A failed conversion reports ParseError and returns null, so onNext(null) and
            // onCompleted may follow the error.
            setResponseDataParser((responseData -> {
                UpgradeResult upgradeResult = null;
                try {
                    upgradeResult = RkFieldConverter.bytes2entity(new UpgradeResult(), responseData.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                }
                return upgradeResult;
            }));
        }
    }
}
