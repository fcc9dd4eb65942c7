package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.BleError;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.d;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.o;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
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
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;

/**
 * Exposes each vehicle command as an rx Observable; every call gets its own tag, and unsubscribing
 * cancels the matching BLE request.
 */
public class Rk410ApiServiceImpl implements Rk410ApiService {
    /**
     * Queue passed in by the constructor; every request of this service is added to it.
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
     * Emits one RemoteControlResult for the request it queues, then completes; a failure reaches the
     * subscriber through onError.
     */
    Observable<RemoteControlResult> createLockObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                // Unlike the write-parameter requests, this one targets the SPIRIT_KEYFUNC characteristic.
                final String url = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
                final byte[] data = d.a(0);
                final p.b<RemoteControlResult> responseListener = result -> {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                };
                final p.a errorListener = subscriber::onError;
                final BleRequest<RemoteControlResult> bleRequest = new BleRequest<>(1, url, data, responseListener, errorListener);
                bleRequest.setAuthCodeCreator(mAuthCodeCreator);
                // If conversion fails, the subscriber gets a ParseError wrapping the cause and the parser
                // returns null.
                bleRequest.setResponseDataParser(response -> {
                    RemoteControlResult bytes2entity = null;
                    try {
                        bytes2entity = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.a);
                    }
                    catch (IllegalAccessException | RkFieldException | FieldConvertException ex2) {
                        final Exception ex;
                        ex = (Exception) ex2;
                        ex.printStackTrace();
                        subscriber.onError(new ParseError(ex));
                    }
                    return bytes2entity;
                });
                // allRequest is shared by every request; lock it so concurrent subscriptions don't corrupt
                // the map. A second request under the same key replaces the first.
                synchronized (allRequest) {
                    allRequest.put(fullTag, bleRequest);
                }
                // Queued last, so the request is already stored under its key before any response can
                // arrive.
                mRequestQueue.a(bleRequest);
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
     * Emits one remote-control result per subscription. Each subscription builds and queues a new
     * request, so subscribing twice sends the command twice.
     */
    Observable<RemoteControlResult> createUnlockObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            /**
             * The target is built from the address plus the key-function characteristic. The payload comes
             * from d.a with the value 17.
             */
            @Override
            public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                String target = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
                byte[] data = d.a(17);
                // Emits the single result and then completes. Subscribers always get exactly one item,
                // never a stream.
                p.b<RemoteControlResult> listener = remoteControlResult -> {
                    subscriber.onNext(remoteControlResult);
                    subscriber.onCompleted();
                };
                // The BleError ends the subscriber's stream, so no onNext can follow it.
                BleRequest bleRequest = new BleRequest(1, target, data, listener, subscriber::onError);
                bleRequest.setAuthCodeCreator(mAuthCodeCreator);
                // Converts the raw response bytes into a result; conversion failures are reported to the subscriber.
                bleRequest.setResponseDataParser(response -> {
                    RemoteControlResult result;
                    try {
                        result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.a);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                        ex.printStackTrace();
                        subscriber.onError(new ParseError(ex));
                        result = null;
                    }
                    return result;
                });
                // The map is locked because callbacks may touch it from another thread. The request is
                // stored under the key before it is queued, so it can be found as soon as the queue may
                // act on it.
                synchronized (allRequest) {
                    allRequest.put(fullTag, bleRequest);
                }
                mRequestQueue.a(bleRequest);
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
     * Sends remote-control command 0x1 to the key-function characteristic and emits the parsed result.
     */
    Observable<RemoteControlResult> createFindObservable(String mac, String fullTag) {
        return Observable.create(new RemoteControlSubscribe(this, mac, fullTag));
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
     * Sends a remote-control command through the SPIRIT_KEYFUNC characteristic and emits one
     * RemoteControlResult.
     */
    Observable<RemoteControlResult> createOpenBoxObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                // There is no try/catch in this method, unlike the other subscribers, so an exception
                // thrown while building or queueing is not passed to onError.
                String characteristicPath = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
                p.b listener = new p.b() {
                    @Override
                    public void onResponse(Object response) {
                        subscriber.onNext((RemoteControlResult) response);
                        subscriber.onCompleted();
                    }
                };
                p.a errorListener = new p.a() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        subscriber.onError(error);
                    }
                };
                // Only command argument 2 is passed to d.a, with no payload, and no retry policy is set.
                BleRequest request = new BleRequest<>(1, characteristicPath, d.a(2),
                        listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(new ResponseDataParser() {
                    @Override
                    public Object parse(e response) {
                        RemoteControlResult remoteControlResult = null;
                        try {
                            remoteControlResult = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.a);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            // A parse failure raises onError here; null is still returned to the request.
                            subscriber.onError(new ParseError(e));
                        }
                        return remoteControlResult;
                    }
                });
                // Registered under the key before queueing; a repeated key overwrites the earlier request.
                synchronized (allRequest) {
                    allRequest.put(fullTag, request);
                }
                mRequestQueue.a(request);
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
     * Reads the vehicle status characteristic of one device and emits a single VehicleStatus, then
     * completes, for each subscription.
     */
    Observable<VehicleStatus> createGetVehicleStatusObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<VehicleStatus>() {
            @Override
            public void call(final Subscriber<? super VehicleStatus> subscriber) {
                String url = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_SYNCDATA);
                BleRequest request = new BleRequest<VehicleStatus>(0, url, null, response -> {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    try {
                        return RkFieldConverter.bytes2entity(new VehicleStatus(), response.a);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        // A parse failure is reported here as ParseError, and the parser still returns
                        // null to the request.
                        subscriber.onError(new ParseError(e));
                    }
                    return null;
                });
                // allRequest is locked while the request is stored under key; a later request with the
                // same key replaces this one in the map.
                synchronized (allRequest) {
                    allRequest.put(fullTag, request);
                }
                // Registering before queueing keeps the request findable by key once it can run.
                mRequestQueue.a(request);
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
     * Reads the fault data characteristic of one device and emits a single Fault, then completes, for
     * each subscription.
     */
    Observable<Fault> createGetFaultObservable(String mac, String fullTag) {
        return Observable.create(new FaultOnSubscribe(this, mac, fullTag));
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
     * Asks the device for a firmware version by writing to the parameter characteristic; type selects
     * which version and is sent as one byte.
     */
    Observable<FirmwareVersion> createGetFirmwareVersionObservable(int deviceId, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<FirmwareVersion>() {
            @Override
            public void call(final Subscriber<? super FirmwareVersion> subscriber) {
                String url = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Only the low 8 bits of type are sent, so 256 is written as 0 and 257 as 1.
                byte[] data = d.a(0, 241, new byte[]{(byte) (deviceId)});
                BleRequest request = new BleRequest<FirmwareVersion>(1, url, data, response -> {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    try {
                        // Unlike the status and fault reads, the response bytes pass through d.a before
                        // conversion.
                        return RkFieldConverter.bytes2entity(new FirmwareVersion(), d.a(response.a));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        // A failed conversion is reported as ParseError and the parser returns null.
                        subscriber.onError(new ParseError(e));
                    }
                    return null;
                });
                synchronized (allRequest) {
                    allRequest.put(fullTag, request);
                }
                mRequestQueue.a(request);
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
     * Writes the remote controller settings to the parameter characteristic and emits the device's
     * ConfigResult, then completes.
     */
    Observable<ConfigResult> createSyncRemoteControllerObservable(RemoteController remoteController, String mac, String fullTag) {
        return Observable.create(new ConfigResultOnSubscribe(this, mac, remoteController, fullTag));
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
     * Emits at most one RemoteController per subscription; the request is keyed by key in allRequest
     * so a later request with the same key replaces it there.
     */
    Observable<RemoteController> createGetRemoteControllersObservable(int amount, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<RemoteController>() {
            @Override
            public void call(final Subscriber<? super RemoteController> subscriber) {
                String target = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                BleRequest request = new BleRequest<RemoteController>(1, target, d.a(0, 12, new byte[]{(byte) amount}), controller -> {
                    subscriber.onNext(controller);
                    subscriber.onCompleted();
                }, error -> subscriber.onError(error));
                request.setAuthCodeCreator(mAuthCodeCreator);
                // A parse failure signals onError here and still returns null, so the success callback may
                // also run with null after the subscriber has already errored.
                request.setResponseDataParser(response -> {
                    RemoteController model = null;
                    try {
                        model = (RemoteController) RkFieldConverter.bytes2entity(new RemoteController(), d.a(response.a));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }

                    return model;
                });
                // allRequest is shared across callers, so writes take its lock; the request is registered
                // before it is queued so a reply can always find it.
                synchronized(allRequest) {
                    allRequest.put(fullTag, request);
                }

                mRequestQueue.a(request);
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
     * Writes the display flag to the SPIRIT_WRT_PARAM characteristic and emits the ConfigResult reply.
     */
    Observable<ConfigResult> createSetRemainderRangeObservable(boolean enable, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                // Any exception while building or queueing the request goes to onError, not to the
                // subscribing thread.
                try {
                    final String url = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                    // Leading 1 with selector 15, where the read in Rk410ApiServiceImpl$11 passes 0 and
                    // the same selector. This pairs the write and read of one parameter slot.
                    final byte[] data = d.a(1, 15, d.a(d.a(enable)));
                    final p.b<ConfigResult> responseListener = result -> {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    };
                    final p.a errorListener = subscriber::onError;
                    final BleRequest<ConfigResult> bleRequest = new BleRequest<>(1, url, data, responseListener, errorListener);
                    bleRequest.setAuthCodeCreator(mAuthCodeCreator);
                    bleRequest.setResponseDataParser(response -> {
                        ConfigResult bytes2entity = null;
                        try {
                            bytes2entity = RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException ex2) {
                            final Exception ex;
                            ex = (Exception) ex2;
                            ex.printStackTrace();
                            subscriber.onError(new ParseError(ex));
                        }
                        return bytes2entity;
                    });
                    // Registered under the key before queueing, and under the shared lock, so a response
                    // never finds its entry missing.
                    synchronized (allRequest) {
                        allRequest.put(fullTag, bleRequest);
                    }
                    mRequestQueue.a(bleRequest);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    subscriber.onError(ex);
                }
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
     * Reads parameter slot 15 from SPIRIT_WRT_PARAM and emits it as RemainderRangeStatus.
     */
    Observable<RemainderRangeStatus> createGetRemainderRangeStatusObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<RemainderRangeStatus>() {
            @Override
            public void call(final Subscriber<? super RemainderRangeStatus> subscriber) {
                final String url = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Leading 0 with no payload, against the 1-plus-payload form the writers use. No value is
                // sent, only the slot selector.
                final byte[] data = d.a(0, 15, null);
                final p.b<RemainderRangeStatus> responseListener = status -> {
                    subscriber.onNext(status);
                    subscriber.onCompleted();
                };
                final p.a errorListener = subscriber::onError;
                final BleRequest<RemainderRangeStatus> bleRequest = new BleRequest<>(1, url, data, responseListener, errorListener);
                bleRequest.setAuthCodeCreator(mAuthCodeCreator);
                // The raw bytes pass through d.a before conversion, unlike the ConfigResult parsers, which
                // convert response.a directly.
                bleRequest.setResponseDataParser(response -> {
                    RemainderRangeStatus bytes2entity = null;
                    try {
                        bytes2entity = RkFieldConverter.bytes2entity(new RemainderRangeStatus(), d.a(response.a));
                    }
                    catch (IllegalAccessException | RkFieldException | FieldConvertException ex2) {
                        final Exception ex;
                        ex = (Exception) ex2;
                        ex.printStackTrace();
                        subscriber.onError(new ParseError(ex));
                    }
                    return bytes2entity;
                });
                // Shared map, so it is locked. The same key overwrites any earlier pending request.
                synchronized (allRequest) {
                    allRequest.put(fullTag, bleRequest);
                }
                mRequestQueue.a(bleRequest);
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
     * Serializes a BatteryParameter into slot 3 of SPIRIT_WRT_PARAM and emits the ConfigResult reply.
     */
    Observable<ConfigResult> createSetBatteryParameterObservable(BatteryParameter parameter, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                // entity2bytes can throw before anything is queued. The outer catch turns that into
                // onError, so the subscriber always gets a terminal event.
                try {
                    final String url = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                    // Field order and widths come from the BatteryParameter annotations read by
                    // RkFieldConverter. Changing that class changes the bytes written.
                    final byte[] data = d.a(1, 3, RkFieldConverter.entity2bytes(parameter));
                    final p.b<ConfigResult> responseListener = result -> {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    };
                    final p.a errorListener = subscriber::onError;
                    final BleRequest<ConfigResult> bleRequest = new BleRequest<>(1, url, data, responseListener, errorListener);
                    bleRequest.setAuthCodeCreator(mAuthCodeCreator);
                    bleRequest.setResponseDataParser(response -> {
                        ConfigResult bytes2entity = null;
                        try {
                            bytes2entity = RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
                        }
                        catch (IllegalAccessException | RkFieldException | FieldConvertException ex2) {
                            final Exception ex;
                            ex = (Exception) ex2;
                            ex.printStackTrace();
                            subscriber.onError(new ParseError(ex));
                        }
                        return bytes2entity;
                    });
                    // Store the request under the key while holding the shared lock, before queueing it.
                    synchronized (allRequest) {
                        allRequest.put(fullTag, bleRequest);
                    }
                    mRequestQueue.a(bleRequest);
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                    subscriber.onError(ex);
                }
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
     * Subscribe action that queues one BLE read of battery parameters for a device address. Each
     * subscription builds and enqueues a fresh request.
     */
    Observable<BatteryParameter> createGetBatteryParameterObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<BatteryParameter>() {
            @Override
            public void call(final Subscriber<? super BatteryParameter> subscriber) {
                // Writes go to the parameter characteristic of the sync-data service. The reply comes back
                // through the parser and callbacks wired below.
                String url = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // The read sends no payload, so the third argument is null. The write in the
                // motor-parameter variant passes 1, 2 with a body instead.
                byte[] data = d.a(0, 3, null);
                // onNext always comes before onCompleted, giving exactly one item per subscription.
                BleRequest<BatteryParameter> request = new BleRequest<BatteryParameter>(1, url, data, parameter -> {
                    subscriber.onNext(parameter);
                    subscriber.onCompleted();
                }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    try {
                        // The payload passes through d.a before conversion, unlike ConfigResult, which
                        // converts the raw bytes.
                        BatteryParameter parseResult = RkFieldConverter.bytes2entity(new BatteryParameter(), d.a(response.a));
                        return parseResult;
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                        // Each converter failure is wrapped in ParseError and sent to onError. The null return
                        // then tells the caller that parsing failed.
                        subscriber.onError(new ParseError(e1));
                        return null;
                    } catch (RkFieldException e2) {
                        e2.printStackTrace();
                        subscriber.onError(new ParseError(e2));
                        return null;
                    } catch (FieldConvertException e3) {
                        e3.printStackTrace();
                        subscriber.onError(new ParseError(e3));
                        return null;
                    }
                });
                // allRequest is shared between subscriptions, so the put is locked on the map itself. The
                // same key replaces any earlier request stored under it.
                synchronized (allRequest) {
                    allRequest.put(fullTag, request);
                }
                // Enqueue last, so the request is fully configured and registered before it can run.
                mRequestQueue.a(request);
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
     * Subscribe action that serialises an ElectricMachineParameter and queues a BLE write of it. The
     * reply is decoded as a ConfigResult.
     */
    Observable<ConfigResult> createSetElectricMachineParameterObservable(ElectricMachineParameter parameter, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                // Serialisation can throw, so the whole build and enqueue is guarded. Any exception
                // reaches the subscriber through onError and nothing is queued.
                try {
                    String url = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                    // Command 1, 2 carries the serialised entity as its body. The matching read in the
                    // motor-parameter read variant uses 0, 2 with no body.
                    byte[] data = d.a(1, 2, RkFieldConverter.entity2bytes(parameter));
                    BleRequest request = new BleRequest<ConfigResult>(1, url, data, result -> {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    }, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        ConfigResult parseResult;
                        try {
                            // The reply is converted directly from response.a, without the d.a step that the read
                            // paths apply.
                            parseResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
                        } catch (IllegalAccessException e1) {
                            e1.printStackTrace();
                            subscriber.onError(new ParseError(e1));
                            // On failure onError is already called, and returning null marks the parse as failed.
                            parseResult = null;
                        } catch (RkFieldException e2) {
                            e2.printStackTrace();
                            subscriber.onError(new ParseError(e2));
                            parseResult = null;
                        } catch (FieldConvertException e3) {
                            e3.printStackTrace();
                            subscriber.onError(new ParseError(e3));
                            parseResult = null;
                        }
                        return parseResult;
                    });
                    // Lock on the shared map. Reusing a key overwrites the request stored before it.
                    synchronized (allRequest) {
                        allRequest.put(fullTag, request);
                    }
                    // Enqueued only after registration, so lookups by key find the request before it runs.
                    mRequestQueue.a(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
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
     * Subscribe action that queues a BLE read of motor parameters. A new request is built and enqueued
     * on every subscription.
     */
    Observable<ElectricMachineParameter> createGetElectricMachineParameterObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ElectricMachineParameter>() {
            @Override
            public void call(final Subscriber<? super ElectricMachineParameter> subscriber) {
                String url = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Command 0, 2 with no body reads the block that command 1, 2 writes.
                byte[] data = d.a(0, 2, null);
                BleRequest<ElectricMachineParameter> request = new BleRequest<ElectricMachineParameter>(1, url, data, parameter -> {
                    subscriber.onNext(parameter);
                    subscriber.onCompleted();
                }, subscriber::onError);
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    try {
                        // Like the battery read, the payload is passed through d.a before field conversion.
                        ElectricMachineParameter parseResult = RkFieldConverter.bytes2entity(new ElectricMachineParameter(), d.a(response.a));
                        return parseResult;
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                        // Converter failures become ParseError on onError, followed by a null return.
                        subscriber.onError(new ParseError(e1));
                        return null;
                    } catch (RkFieldException e2) {
                        e2.printStackTrace();
                        subscriber.onError(new ParseError(e2));
                        return null;
                    } catch (FieldConvertException e3) {
                        e3.printStackTrace();
                        subscriber.onError(new ParseError(e3));
                        return null;
                    }
                });
                // Guarded by the map's own lock because requests from other subscriptions share it. Same
                // key replaces the earlier entry.
                synchronized (allRequest) {
                    allRequest.put(fullTag, request);
                }
                // Queued only after it is fully set up and registered.
                mRequestQueue.a(request);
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
     * Subscription body for writing an ECU parameter: it serializes the parameter, sends it as a write
     * to the sync-data characteristic, and emits the parsed ConfigResult once.
     */
    Observable<ConfigResult> createSetECUParameterObservable(ECUParameter parameter, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                try {
                    String url = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                    // The leading 1 marks a write and 4 selects the ECU parameter block, matching the read
                    // in the ECU-parameter subscription, which sends 0 with 4 and no payload.
                    byte[] body = d.a(1, 4, RkFieldConverter.entity2bytes(parameter));
                    p.b<ConfigResult> listener = result -> {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    };
                    BleRequest request = new BleRequest<>(1, url, body, listener, subscriber::onError);
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    // Response parser. On a conversion failure it reports ParseError to the subscriber and returns
                    // null, so no onNext follows a parse error from here.
                    request.setResponseDataParser(response -> {
                        ConfigResult configResult = null;
                        try {
                            configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                            ex.printStackTrace();
                            subscriber.onError(new ParseError(ex));
                        }
                        return configResult;
                    });
                    // The request is registered under the caller's key before it is queued, so it can
                    // already be found by key while it is in flight; a second put with the same key
                    // replaces the earlier entry.
                    synchronized (allRequest){
                        allRequest.put(fullTag, request);
                    }
                    mRequestQueue.a(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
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
     * Subscription body for reading the ECU parameter block: it sends a read with code 4 and no
     * payload and emits the decoded ECUParameter once.
     */
    Observable<ECUParameter> createGetECUParameterObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ECUParameter>() {
            @Override
            public void call(final Subscriber<? super ECUParameter> subscriber) {
                try {
                    String url = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                    byte[] body = d.a(0, 4, null);
                    BleRequest request = new BleRequest<>(1, url, body,
                            result -> {
                                        subscriber.onNext((ECUParameter) result);
                        subscriber.onCompleted();
                    } ,
                            error -> subscriber.onError((Throwable) error));

                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        ECUParameter ecuParameter = null;
                        try {
                            // The response bytes pass through d.a before field conversion, unlike the
                            // write paths, which convert response.a directly into ConfigResult.
                            ecuParameter = RkFieldConverter.bytes2entity(new ECUParameter(), d.a(response.a));
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                            ex.printStackTrace();
                            // After reporting ParseError the parser returns null, and the subscriber is
                            // already terminated.
                            subscriber.onError(new ParseError(ex));
                        }
                        return ecuParameter;
                    });
                    // Register under the key before queuing so the entry exists for as long as the request
                    // is pending; a duplicate key overwrites.
                    synchronized (allRequest){
                        allRequest.put(fullTag, request);
                    }
                    mRequestQueue.a(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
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
     * Subscription body for writing motor controller parameters: code 18 with the serialized entity,
     * answered by a ConfigResult.
     */
    Observable<ConfigResult> createSetMotorControllerParameterObservable(MotorControllerParameter parameter, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                try {
                    String url = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                    // The 1 selects a write and 18 the motor controller block; the read path uses 0 with
                    // 18 and no payload.
                    byte[] body = d.a(1, 18, RkFieldConverter.entity2bytes(parameter));
                    BleRequest request = new BleRequest<>(1, url, body,
                            result -> {
                                        subscriber.onNext((ConfigResult) result);
                        subscriber.onCompleted();
                    } ,
                            error -> subscriber.onError((Throwable) error));
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(response -> {
                        ConfigResult configResult = null;
                        try {
                            // The ConfigResult is decoded straight from response.a with no d.a step, the
                            // same as the ECU write.
                            configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                            ex.printStackTrace();
                            // A conversion error ends the stream with ParseError, and null is returned to
                            // the request.
                            subscriber.onError(new ParseError(ex));
                        }
                        return configResult;
                    });
                    // The map is shared with the other requests of the service, so access is locked on it.
                    synchronized (allRequest){
                        allRequest.put(fullTag, request);
                    }
                    mRequestQueue.a(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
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
     * Subscription body for reading motor controller parameters, emitting one
     * MotorControllerParameter.
     */
    Observable<MotorControllerParameter> createGetMotorControllerParameterObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<MotorControllerParameter>() {
            /**
             * This call has no surrounding catch, so an exception while building or queuing the request
             * propagates out of call instead of going to onError.
             */
            @Override
            public void call(final Subscriber<? super MotorControllerParameter> subscriber) {
                String url = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                byte[] body = d.a(0, 18, null);
                BleRequest request = new BleRequest<>(1, url, body,
                        result -> {
                                    subscriber.onNext((MotorControllerParameter) result);
                    subscriber.onCompleted();
                } ,
                        error -> subscriber.onError((Throwable) error));
                request.setAuthCodeCreator(mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    MotorControllerParameter controllerParameter = null;
                    try {
                        // As with the ECU read, the payload passes through d.a before it is converted.
                        controllerParameter = RkFieldConverter.bytes2entity(new MotorControllerParameter(), d.a(response.a));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                        ex.printStackTrace();
                        subscriber.onError(new ParseError(ex));
                    }
                    return controllerParameter;
                });
                // Registered under the key before queuing; an existing entry with the same key is
                // replaced.
                synchronized (allRequest){
                    allRequest.put(fullTag, request);
                }
                mRequestQueue.a(request);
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
     * Writes a speed parameter and emits the device's configuration result.
     */
    Observable<ConfigResult> createSetSpeedParameterObservable(SpeedParameter parameter, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                // Conversion of the parameter and request setup can throw. Any exception is passed to
                // onError instead of escaping call.
                try {
                    String target = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                    // The entity is converted to bytes before framing. A conversion failure therefore
                    // stops the request before anything is queued.
                    byte[] data = d.a(1, 19, RkFieldConverter.entity2bytes(parameter));
                    p.b<ConfigResult> listener = configResult -> {
                        subscriber.onNext(configResult);
                        subscriber.onCompleted();
                    };
                    BleRequest bleRequest = new BleRequest(1, target, data, listener, subscriber::onError);
                    bleRequest.setAuthCodeCreator(mAuthCodeCreator);
                    bleRequest.setResponseDataParser(response -> {
                        ConfigResult result;
                        try {
                            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                            ex.printStackTrace();
                            subscriber.onError(new ParseError(ex));
                            result = null;
                        }
                        return result;
                    });
                    // The lock guards the shared request map. The put happens before the request is
                    // queued, so a response can find its request by key.
                    synchronized (allRequest) {
                        allRequest.put(fullTag, bleRequest);
                    }
                    mRequestQueue.a(bleRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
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
     * Reads the speed parameter. It uses the same characteristic and the value 19 as the write, but
     * passes 0 and a null body.
     */
    Observable<SpeedParameter> createGetSpeedParameterObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<SpeedParameter>() {
            @Override
            public void call(final Subscriber<? super SpeedParameter> subscriber) {
                String target = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                byte[] data = d.a(0, 19, null);
                p.b<SpeedParameter> listener = speedParameter -> {
                    subscriber.onNext(speedParameter);
                    subscriber.onCompleted();
                };
                BleRequest bleRequest = new BleRequest(1, target, data, listener, subscriber::onError);
                bleRequest.setAuthCodeCreator(mAuthCodeCreator);
                bleRequest.setResponseDataParser(response -> {
                    SpeedParameter parameter;
                    try {
                        parameter = RkFieldConverter.bytes2entity(new SpeedParameter(), d.a(response.a));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                        ex.printStackTrace();
                        subscriber.onError(new ParseError(ex));
                        parameter = null;
                    }
                    return parameter;
                });
                // The request is registered under the key, with the map locked, before it is queued. This
                // keeps lookup by key consistent with queue activity.
                synchronized (allRequest) {
                    allRequest.put(fullTag, bleRequest);
                }
                mRequestQueue.a(bleRequest);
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
     * Writes a gear parameter and emits the configuration result. It uses the same characteristic as
     * the speed write but passes the value 14 instead of 19.
     */
    Observable<ConfigResult> createSetGearParameterObservable(GearParameter parameter, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                // Conversion or setup failures are caught and passed to onError, so no request is queued
                // after a failure.
                try {
                    String target = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                    byte[] data = d.a(1, 14, RkFieldConverter.entity2bytes(parameter));
                    p.b<ConfigResult> listener = configResult -> {
                        subscriber.onNext(configResult);
                        subscriber.onCompleted();
                    };
                    BleRequest bleRequest = new BleRequest(1, target, data, listener, subscriber::onError);
                    bleRequest.setAuthCodeCreator(mAuthCodeCreator);
                    bleRequest.setResponseDataParser(response -> {
                        ConfigResult result;
                        try {
                            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                            ex.printStackTrace();
                            subscriber.onError(new ParseError(ex));
                            result = null;
                        }
                        return result;
                    });
                    // Guards the shared request map. Registration comes before queuing so a response can
                    // look up the request by key.
                    synchronized (allRequest) {
                        allRequest.put(fullTag, bleRequest);
                    }
                    mRequestQueue.a(bleRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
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
     * Emits one GearParameter per subscription, or an error; the request is registered under key
     * before it is queued.
     */
    Observable<GearParameter> createGetGearParameterObservable(String mac, String fullTag) {
        return Observable.create(new GearParameterOnSubscribe(this, mac, fullTag));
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
     * Writes turboParameter to the device and emits the ConfigResult the device returns.
     */
    Observable<ConfigResult> createSetTurboParameterObservable(TurboParameter parameter, String mac, String fullTag) {
        return Observable.create(new SetTurboParameterOnSubscribe(this, mac, parameter, fullTag));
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
     * Reads the turbo parameter with command 20; shares the command number with the set request,
     * differing only in the first argument.
     */
    Observable<TurboParameter> createGetTurboParameterObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<TurboParameter>() {
            @Override
            public void call(final Subscriber<? super TurboParameter> subscriber) {
                String device = f.a(mac,
                        CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // command 20 without payload: reads the turbo parameter
                byte[] send = d.a(0x00, 20, null);

                final BleRequest<TurboParameter> request = new BleRequest<>(1, device, send,
                        (TurboParameter response) -> {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        }, subscriber::onError);

                request.setAuthCodeCreator(mAuthCodeCreator);
                // Failures in conversion are reported as ParseError and yield null rather than a partial
                // TurboParameter.
                request.setResponseDataParser(response -> {
                    TurboParameter parameter = null;
                    try {
                        // The payload goes through d.a before field conversion, matching the gear
                        // parameter read.
                        parameter = RkFieldConverter.bytes2entity(new TurboParameter(), d.a(response.a));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return parameter;
                });

                // Registration happens before queueing so a reply can be matched to key.
                synchronized (allRequest) {
                    allRequest.put(fullTag, request);
                }
                mRequestQueue.a(request);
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
     * Sends command 21 with open as its payload and emits the ConfigResult the device returns.
     */
    Observable<ConfigResult> createSetGatewayStatusObservable(boolean on, String mac, String fullTag) {
        return Observable.create(new SetOpenStateOnSubscribe(this, mac, on, fullTag));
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
     * Builds and queues one BLE write to the upgrade characteristic when subscribed, and reports the
     * device's reply or the failure to that subscriber.
     */
    Observable<UpgradeRequestResult> createRequestUpgradeObservable(UpgradeFirmware upgradeFirmware, String mac, String fullTag) {
        return Observable.create(new UpgradeFirmwareSubscribe(this, mac, upgradeFirmware, fullTag));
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
     * Sends the upgrade-start package on the same characteristic as the firmware info, with a
     * different command byte.
     */
    Observable<UpgradeResult> createStartPackageObservable(UpgradeStartPackage startPackage, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(final Subscriber<? super UpgradeResult> subscriber) {
                try {
                    String uri = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
                    // Command byte 0x01 marks this body as the start package.
                    byte[] body = d.a((byte) 0x01, RkFieldConverter.entity2bytes(startPackage));
                    BleRequest<UpgradeResult> request = new BleRequest<>(1,
                            uri, body,
                            (p.b<UpgradeResult>) (response) -> {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }, subscriber::onError);

                    // Uses a 5000 ms timeout, while firmware info uses 30000 ms.
                    request.setRetryPolicy(new g(5000, 0, 1));
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser((response) -> {
                        UpgradeResult result = null;
                        try {
                            // If conversion throws, onError is signalled with ParseError and null is
                            // returned to the queue.
                            result = RkFieldConverter.bytes2entity(new UpgradeResult(), response.a);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return result;
                    });
                    // Locking on the shared map keeps concurrent puts from other requests apart; an equal
                    // key overwrites the older request.
                    synchronized (allRequest) {
                        allRequest.put(fullTag, request);
                    }
                    mRequestQueue.a(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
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
     * Writes raw upgrade data, passed in as is, to the separate upgrade-data characteristic.
     */
    Observable<UpgradeResult> createTransmitFrameDataObservable(byte[] frameData, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(final Subscriber<? super UpgradeResult> subscriber) {
                try {
                    // The body has no command byte in front of it, unlike the start and firmware-info
                    // requests.
                    String uri = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE_DATA);
                    BleRequest<UpgradeResult> request = new BleRequest<>(1,
                            uri, frameData,
                            (p.b<UpgradeResult>) (response) -> {
                                subscriber.onNext(response);
                                subscriber.onCompleted();
                            }, subscriber::onError);

                    request.setRetryPolicy(new g(5000, 0, 1));
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    // The reply is never parsed, so onNext receives whatever the queue passes on for a
                    // null parse result.
                    request.setResponseDataParser((response) -> null);
                    // Registered under the key in the shared map before queueing.
                    synchronized (allRequest) {
                        allRequest.put(fullTag, request);
                    }
                    mRequestQueue.a(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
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
     * Turns one upgrade-end write on the SPIRIT_UEUPGRADE characteristic into an Observable that emits
     * a single UpgradeResult and completes, or fails with one error.
     */
    Observable<UpgradeResult> createEndPackageObservable(UpgradeEndPackage endPackage, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(final Subscriber<? super UpgradeResult> subscriber) {
                try {
                    // Same service and characteristic as the firmware-check request; only the leading
                    // argument passed to d.a tells the two frames apart.
                    String characteristicPath = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
                    p.b listener = new p.b() {
                        @Override
                        public void onResponse(Object response) {
                            subscriber.onNext((UpgradeResult) response);
                            subscriber.onCompleted();
                        }
                    };
                    p.a errorListener = new p.a() {
                        @Override
                        public void onErrorResponse(BleError error) {
                            subscriber.onError(error);
                        }
                    };
                    // The package is serialized when the Observable is subscribed, not when this object is
                    // built, so later changes to the package still take effect. A conversion failure here
                    // reaches onError through the outer catch.
                    BleRequest request = new BleRequest<>(1, characteristicPath, d.a(3, RkFieldConverter.entity2bytes(endPackage)), listener,
                            errorListener);
                    // Built with a 5000 timeout, a retry count of 0 and a multiplier of 1.0, so a single
                    // attempt fails without being resent.
                    request.setRetryPolicy(new g(5000, 0, 1.0F));
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(new ResponseDataParser() {
                        @Override
                        public Object parse(e response) {
                            UpgradeResult upgradeResult = null;
                            try {
                                // If conversion throws, onError is signalled here and null is returned, so
                                // the success listener may also fire with null after the error.
                                upgradeResult = RkFieldConverter.bytes2entity(new UpgradeResult(), response.a);
                            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                e.printStackTrace();
                                subscriber.onError(new ParseError(e));
                            }
                            return upgradeResult;
                        }
                    });
                    // Registered under the caller's key before it is queued, so the entry is in place
                    // before any response can arrive. A second request with the same key replaces the
                    // first.
                    synchronized (allRequest) {
                        allRequest.put(fullTag, request);
                    }
                    mRequestQueue.a(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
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
     * Turns one firmware-check write on the SPIRIT_UEUPGRADE characteristic into an Observable that
     * emits a single UpgradeResult and completes, or fails with one error.
     */
    Observable<UpgradeResult> createCheckUpgradeFileMD5Observable(UpgradeFirmwareCheck firmwareCheck, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(final Subscriber<? super UpgradeResult> subscriber) {
                try {
                    String characteristicPath = f.a(mac, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
                    p.b listener = new p.b() {
                        @Override
                        public void onResponse(Object response) {
                            subscriber.onNext((UpgradeResult) response);
                            subscriber.onCompleted();
                        }
                    };
                    p.a errorListener = new p.a() {
                        @Override
                        public void onErrorResponse(BleError error) {
                            subscriber.onError(error);
                        }
                    };
                    // Uses the same characteristic as the upgrade-end request; the leading argument 5
                    // passed to d.a (3 for upgrade end) is what tells the two commands apart on the wire.
                    BleRequest request = new BleRequest<>(1, characteristicPath,
                            d.a(5, RkFieldConverter.entity2bytes(firmwareCheck)), listener,
                            errorListener);
                    // Built with a 5000 timeout and a retry count of 0, so a check that times out is
                    // reported once and never resent.
                    request.setRetryPolicy(new g(5000, 0, 1.0F));
                    request.setAuthCodeCreator(mAuthCodeCreator);
                    request.setResponseDataParser(new ResponseDataParser() {
                        @Override
                        public Object parse(e response) {
                            UpgradeResult upgradeResult = null;
                            try {
                                // A failed parse calls onError and returns null, so the subscriber can be
                                // signalled twice. Anything added to onResponse has to cope with a null
                                // result.
                                upgradeResult = RkFieldConverter.bytes2entity(new UpgradeResult(), response.a);
                            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                                e.printStackTrace();
                                subscriber.onError(new ParseError(e));
                            }
                            return upgradeResult;
                        }
                    });
                    // The map is shared with other requests, so it is locked while writing; an existing
                    // entry under the same key is overwritten.
                    synchronized (allRequest) {
                        allRequest.put(fullTag, request);
                    }
                    mRequestQueue.a(request);
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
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
     * Reads the device configuration through the SPIRIT_WRT_PARAM characteristic and emits exactly one
     * ConfigResult, or one error.
     */
    Observable<ConfigResult> createRestartECUObservable(String mac, String fullTag) {
        return Observable.create(new ConfigSubscribe(this, mac, fullTag));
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
