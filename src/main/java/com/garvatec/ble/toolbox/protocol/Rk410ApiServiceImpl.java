/*
 * Exposes vehicle commands over Bluetooth LE as RxJava 1 Observables. Each command method builds a
 * string tag and returns an Observable. Subscribing creates an OnSubscribe object, which frames
 * the command, wraps it in a BleRequest with success, error and parse callbacks, stores it in the
 * shared allRequest map under the tag, and adds it to the request queue. A parsed response arrives
 * as onNext followed by onCompleted; failures arrive as onError. Unsubscribing runs a paired
 * cancel method that cancels a still-pending request and drops its map entry. The auth code
 * creator is read inside each subscription, so it must be set before subscribing.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.BleError;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.DefaultRetryPolicy;
import com.garvatec.ble.RequestQueue;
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
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Subscriber;

public class Rk410ApiServiceImpl implements Rk410ApiService {
    /**
     * Queue passed in by the constructor; every request of this service is added to it.
     */
    RequestQueue mRequestQueue;

    /**
     * Null until setAuthCodeCreator runs. Each OnSubscribe reads this field inside its call(), not
     * when the Observable is built, so a new value reaches every request subscribed afterwards.
     */
    AuthCodeCreator mAuthCodeCreator;

    // Pending requests keyed by their tag; cancelled and removed when the caller unsubscribes.
    final HashMap<String, BleRequest<?>> allRequest = new HashMap<String, BleRequest<?>>();
    // Appended to the address-and-time tags, so two requests built in one millisecond differ
    private final AtomicLong requestSequence = new AtomicLong();

    /**
     * Takes only the queue; the auth code creator stays null until setAuthCodeCreator is called.
     */
    public Rk410ApiServiceImpl(RequestQueue requestQueue) {
        super();
        this.mRequestQueue = requestQueue;
    }

    @Override
    public Observable<RemoteControlResult> lock(String mac) {
        // Built once per call, before any subscription. For example, mac "X", 42 ms and sequence
        // value 3 give "X42#3"; a second call in the same millisecond gets "X42#4".
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // just(mac).flatMap defers building the request until someone subscribes, and q is that
        // same mac. The tag is fixed here, so every subscription to this one Observable stores its
        // request under the same key, and the later put replaces the earlier entry.
        // doOnUnsubscribe runs cancelLockRequest with that tag when a subscription ends.
        return Observable.just(mac).flatMap(q -> createLockObservable(q, fullTag)).doOnUnsubscribe(() -> cancelLockRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$1; emits one RemoteControlResult, then completes.
     */
    Observable<RemoteControlResult> createLockObservable(String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$1(this, mac, fullTag));
    }

    /**
     * Takes the same allRequest lock that each OnSubscribe.call holds while storing its request,
     * so lookup and removal never interleave with a put. A tag with no entry is a no-op: nothing
     * was stored, or building the request failed before the put.
     */
    void cancelLockRequest(String tag) {
        synchronized (allRequest) {
            BleRequest request = allRequest.get(tag);
            if (request != null) {
                // True once the request's response has been delivered. In that case cancelling is
                // skipped and only the map entry is dropped.
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                // Removed whether or not a cancel was needed, leaving no entry for this tag once
                // the subscription has ended.
                allRequest.remove(tag);
            }
        }
    }

    @Override
    public Observable<RemoteControlResult> unlock(String mac) {
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Same deferred chain as lock, with cancelUnlockRequest bound to this call's own tag.
        return Observable.just(mac).flatMap(q -> createUnlockObservable(q, fullTag)).doOnUnsubscribe(() -> cancelUnlockRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$2; emits one RemoteControlResult, then completes.
     */
    Observable<RemoteControlResult> createUnlockObservable(String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$2(this, mac, fullTag));
    }

    /**
     * Same lookup, cancel-if-pending and removal as cancelLockRequest, reached through unlock's
     * doOnUnsubscribe.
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
        // Per-call tag made from the mac, the current milliseconds and a sequence number.
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Subscribing builds a RemoteControlSubscribe for this mac; unsubscribing hands the same
        // tag to cancelFindRequest.
        return Observable.just(mac).flatMap(q -> createFindObservable(q, fullTag)).doOnUnsubscribe(() -> cancelFindRequest(fullTag));
    }

    /**
     * Queues the request through RemoteControlSubscribe; emits one RemoteControlResult, then completes.
     */
    Observable<RemoteControlResult> createFindObservable(String mac, String fullTag) {
        return Observable.create(new RemoteControlSubscribe(this, mac, fullTag));
    }

    /**
     * Cancel path for find. A null lookup means nothing is registered under the tag, so it returns
     * without effect.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // OpenBoxSubscribe, defined below, puts its request into allRequest under fullTag inside
        // call(). That is the key cancelOpenBoxRequest looks up.
        return Observable.just(mac).flatMap(q -> createOpenBoxObservable(q, fullTag)).doOnUnsubscribe(() -> cancelOpenBoxRequest(fullTag));
    }

    /**
     * Queues the request through OpenBoxSubscribe; emits one RemoteControlResult, then completes.
     */
    Observable<RemoteControlResult> createOpenBoxObservable(String mac, String fullTag) {
        return Observable.create(new OpenBoxSubscribe(this, mac, fullTag));
    }

    /**
     * Finds the request OpenBoxSubscribe stored under the same tag and cancels it only while its
     * response is still undelivered.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // VehicleStatusOnSubscribe, below, receives this tag as its key. The map entry it creates
        // is therefore the one cancelGetVehicleStatusRequest removes.
        return Observable.just(mac).flatMap(q -> createGetVehicleStatusObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetVehicleStatusRequest(fullTag));
    }

    /**
     * Queues the request through VehicleStatusOnSubscribe; emits one VehicleStatus, then completes.
     */
    Observable<VehicleStatus> createGetVehicleStatusObservable(String mac, String fullTag) {
        return Observable.create(new VehicleStatusOnSubscribe(this, mac, fullTag));
    }

    /**
     * Runs when a status-read subscription ends. Holding the allRequest lock keeps it from
     * interleaving with the put in VehicleStatusOnSubscribe.call.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // getFault uses the same tag scheme and deferred creation; the fault request is built only
        // once someone subscribes.
        return Observable.just(mac).flatMap(q -> createGetFaultObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetFaultRequest(fullTag));
    }

    /**
     * Queues the request through FaultOnSubscribe; emits one Fault, then completes.
     */
    Observable<Fault> createGetFaultObservable(String mac, String fullTag) {
        return Observable.create(new FaultOnSubscribe(this, mac, fullTag));
    }

    /**
     * Cancel path for getFault, with the same rules as cancelLockRequest.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // deviceId is captured by the lambda and forwarded to FirmwareVersionOnSubscribe as its
        // type. For example, getFirmwareVersion(mac, 3) sends a parameter frame whose payload is
        // the single byte 3.
        return Observable.just(mac).flatMap(q -> createGetFirmwareVersionObservable(deviceId, q, fullTag)).doOnUnsubscribe(() -> cancelGetFirmwareVersionRequest(fullTag));
    }

    /**
     * Queues the request through FirmwareVersionOnSubscribe; emits one FirmwareVersion, then completes.
     */
    Observable<FirmwareVersion> createGetFirmwareVersionObservable(int deviceId, String mac, String fullTag) {
        // deviceId comes first here but third in the FirmwareVersionOnSubscribe constructor, after
        // the mac, matching that constructor's owner, address, type, key order.
        return Observable.create(new FirmwareVersionOnSubscribe(this, mac, deviceId, fullTag));
    }

    /**
     * Cancel path for the firmware-version read; entries for already answered reads are removed
     * without a cancel.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // remoteController is captured by reference, so changes made to it before subscription are
        // what ConfigResultOnSubscribe receives.
        return Observable.just(mac).flatMap(q -> createSyncRemoteControllerObservable(remoteController, q, fullTag)).doOnUnsubscribe(() -> cancelSyncRemoteControllerRequest(fullTag));
    }

    /**
     * Queues the request through ConfigResultOnSubscribe; emits one ConfigResult, then completes.
     */
    Observable<ConfigResult> createSyncRemoteControllerObservable(RemoteController remoteController, String mac, String fullTag) {
        return Observable.create(new ConfigResultOnSubscribe(this, mac, remoteController, fullTag));
    }

    /**
     * Cancel path for the remote-controller sync, keyed by the tag built in syncRemoteController.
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
        // Unlike the other tags, this one has a fixed prefix and no sequence number. For example,
        // mac "X", 42 ms and amount 5 give "getRemoteControllersX425". Its uniqueness rests on the
        // mac, the millisecond and the amount.
        final String fullTag = "getRemoteControllers" + mac + System.currentTimeMillis() + amount;
        // amount is captured and passed first to the creator, which forwards it after the mac to
        // Rk410ApiServiceImpl$9.
        return Observable.just(mac).flatMap(q -> createGetRemoteControllersObservable(amount, q, fullTag)).doOnUnsubscribe(() -> cancelGetRemoteControllersRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$9; emits one RemoteController, then completes.
     */
    Observable<RemoteController> createGetRemoteControllersObservable(int amount, String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$9(this, mac, amount, fullTag));
    }

    /**
     * Looks up the prefixed tag from getRemoteControllers and follows the same cancel rules as the
     * other cancel methods.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // enable is a primitive captured by value, so the flag fixed at this call is what every
        // subscription passes on.
        return Observable.just(mac).flatMap(q -> createSetRemainderRangeObservable(enable, q, fullTag)).doOnUnsubscribe(() -> cancelSetRemainderRangeRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$10; emits one ConfigResult, then completes.
     */
    Observable<ConfigResult> createSetRemainderRangeObservable(boolean enable, String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$10(this, mac, enable, fullTag));
    }

    /**
     * Cancel path for setRemainderRange.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Read of the remainder-range status, built only on subscription and cancelled through its
        // own tag.
        return Observable.just(mac).flatMap(q -> createGetRemainderRangeStatusObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetRemainderRangeStatusRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$11; emits one RemainderRangeStatus, then completes.
     */
    Observable<RemainderRangeStatus> createGetRemainderRangeStatusObservable(String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$11(this, mac, fullTag));
    }

    /**
     * Cancel path for getRemainderRangeStatus.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The BatteryParameter object is captured by reference; its state at subscription time is
        // what Rk410ApiServiceImpl$12 receives.
        return Observable.just(mac).flatMap(q -> createSetBatteryParameterObservable(parameter, q, fullTag)).doOnUnsubscribe(() -> cancelSetBatteryParameterRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$12; emits one ConfigResult, then completes.
     */
    Observable<ConfigResult> createSetBatteryParameterObservable(BatteryParameter parameter, String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$12(this, mac, parameter, fullTag));
    }

    /**
     * Cancel path for setBatteryParameter.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Battery parameter read; the same chain as the other reads, with no arguments besides the
        // mac.
        return Observable.just(mac).flatMap(q -> createGetBatteryParameterObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetBatteryParameterRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$13; emits one BatteryParameter, then completes.
     */
    Observable<BatteryParameter> createGetBatteryParameterObservable(String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$13(this, mac, fullTag));
    }

    /**
     * Cancel path for getBatteryParameter.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The ElectricMachineParameter is captured by reference and handed over only when a
        // subscription starts.
        return Observable.just(mac).flatMap(q -> createSetElectricMachineParameterObservable(parameter, q, fullTag)).doOnUnsubscribe(() -> cancelSetElectricMachineParameterRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$14; emits one ConfigResult, then completes.
     */
    Observable<ConfigResult> createSetElectricMachineParameterObservable(ElectricMachineParameter parameter, String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$14(this, mac, parameter, fullTag));
    }

    /**
     * Cancel path for setElectricMachineParameter.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Electric machine parameter read, paired with cancelGetElectricMachineParameterRequest
        // through this tag.
        return Observable.just(mac).flatMap(q -> createGetElectricMachineParameterObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetElectricMachineParameterRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$15; emits one ElectricMachineParameter, then completes.
     */
    Observable<ElectricMachineParameter> createGetElectricMachineParameterObservable(String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$15(this, mac, fullTag));
    }

    /**
     * Cancel path for getElectricMachineParameter.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The ECUParameter is captured by reference; edits made before subscribing change what is
        // passed on.
        return Observable.just(mac).flatMap(q -> createSetECUParameterObservable(parameter, q, fullTag)).doOnUnsubscribe(() -> cancelSetECUParameterRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$16; emits one ConfigResult, then completes.
     */
    Observable<ConfigResult> createSetECUParameterObservable(ECUParameter parameter, String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$16(this, mac, parameter, fullTag));
    }

    /**
     * Cancel path for setECUParameter.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // ECU parameter read, built lazily per subscription like the other reads.
        return Observable.just(mac).flatMap(q -> createGetECUParameterObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetECUParameterRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$17; emits one ECUParameter, then completes.
     */
    Observable<ECUParameter> createGetECUParameterObservable(String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$17(this, mac, fullTag));
    }

    /**
     * Cancel path for getECUParameter.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The MotorControllerParameter is captured by reference and handed to
        // Rk410ApiServiceImpl$18 at subscription.
        return Observable.just(mac).flatMap(q -> createSetMotorControllerParameterObservable(parameter, q, fullTag)).doOnUnsubscribe(() -> cancelSetMotorControllerParameterRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$18; emits one ConfigResult, then completes.
     */
    Observable<ConfigResult> createSetMotorControllerParameterObservable(MotorControllerParameter parameter, String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$18(this, mac, parameter, fullTag));
    }

    /**
     * Cancel path for setMotorControllerParameter.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Motor controller parameter read, cancelled through its own tag.
        return Observable.just(mac).flatMap(q -> createGetMotorControllerParameterObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetMotorControllerParameterRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$19; emits one MotorControllerParameter, then completes.
     */
    Observable<MotorControllerParameter> createGetMotorControllerParameterObservable(String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$19(this, mac, fullTag));
    }

    /**
     * Cancel path for getMotorControllerParameter.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The SpeedParameter is captured by reference; whatever it holds when subscribed is passed
        // on.
        return Observable.just(mac).flatMap(q -> createSetSpeedParameterObservable(parameter, q, fullTag)).doOnUnsubscribe(() -> cancelSetSpeedParameterRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$20; emits one ConfigResult, then completes.
     */
    Observable<ConfigResult> createSetSpeedParameterObservable(SpeedParameter parameter, String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$20(this, mac, parameter, fullTag));
    }

    /**
     * Cancel path for setSpeedParameter.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Speed parameter read on the same deferred chain.
        return Observable.just(mac).flatMap(q -> createGetSpeedParameterObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetSpeedParameterRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$21; emits one SpeedParameter, then completes.
     */
    Observable<SpeedParameter> createGetSpeedParameterObservable(String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$21(this, mac, fullTag));
    }

    /**
     * Cancel path for getSpeedParameter.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The GearParameter is captured by reference and passed on at subscription.
        return Observable.just(mac).flatMap(q -> createSetGearParameterObservable(parameter, q, fullTag)).doOnUnsubscribe(() -> cancelSetGearParameterRequest(fullTag));
    }

    /**
     * Queues the request through Rk410ApiServiceImpl$22; emits one ConfigResult, then completes.
     */
    Observable<ConfigResult> createSetGearParameterObservable(GearParameter parameter, String mac, String fullTag) {
        return Observable.create(new Rk410ApiServiceImpl$22(this, mac, parameter, fullTag));
    }

    /**
     * Cancel path for setGearParameter.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Gear parameter read through GearParameterOnSubscribe.
        return Observable.just(mac).flatMap(q -> createGetGearParameterObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetGearParameterRequest(fullTag));
    }

    /**
     * Queues the request through GearParameterOnSubscribe; emits one GearParameter, then completes.
     */
    Observable<GearParameter> createGetGearParameterObservable(String mac, String fullTag) {
        return Observable.create(new GearParameterOnSubscribe(this, mac, fullTag));
    }

    /**
     * Cancel path for getGearParameter.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The TurboParameter is captured by reference and handed to SetTurboParameterOnSubscribe
        // at subscription.
        return Observable.just(mac).flatMap(q -> createSetTurboParameterObservable(parameter, q, fullTag)).doOnUnsubscribe(() -> cancelSetTurboParameterRequest(fullTag));
    }

    /**
     * Queues the request through SetTurboParameterOnSubscribe; emits one ConfigResult, then completes.
     */
    Observable<ConfigResult> createSetTurboParameterObservable(TurboParameter parameter, String mac, String fullTag) {
        return Observable.create(new SetTurboParameterOnSubscribe(this, mac, parameter, fullTag));
    }

    /**
     * Cancel path for setTurboParameter.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Turbo read through TurboParameterOnSubscribe, defined below, which stores its request
        // under this tag.
        return Observable.just(mac).flatMap(q -> createGetTurboParameterObservable(q, fullTag)).doOnUnsubscribe(() -> cancelGetTurboParameterRequest(fullTag));
    }

    /**
     * Queues the request through TurboParameterOnSubscribe; emits one TurboParameter, then completes.
     */
    Observable<TurboParameter> createGetTurboParameterObservable(String mac, String fullTag) {
        return Observable.create(new TurboParameterOnSubscribe(this, mac, fullTag));
    }

    /**
     * Removes the entry TurboParameterOnSubscribe.call stored, cancelling it first if no response
     * has been delivered.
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
        final String fullTag = mac + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // on is captured by value and passed after the mac to SetOpenStateOnSubscribe.
        return Observable.just(mac).flatMap(q -> createSetGatewayStatusObservable(on, q, fullTag)).doOnUnsubscribe(() -> cancelSetGatewayStatusRequest(fullTag));
    }

    /**
     * Queues the request through SetOpenStateOnSubscribe; emits one ConfigResult, then completes.
     */
    Observable<ConfigResult> createSetGatewayStatusObservable(boolean on, String mac, String fullTag) {
        return Observable.create(new SetOpenStateOnSubscribe(this, mac, on, fullTag));
    }

    /**
     * Cancel path for setGatewayStatus.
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
        // Upgrade-related calls use this tag form, with no sequence number and no "#" separator.
        // For example, mac "X" and a nanoTime reading of 987654 give "X987654". nanoTime counts
        // from an arbitrary origin, so the number only tells tags apart.
        final String fullTag = mac + System.nanoTime();
        // upgradeFirmware is captured by reference and given to UpgradeFirmwareSubscribe only when
        // a subscription starts.
        return Observable.just(mac).flatMap(q -> createRequestUpgradeObservable(upgradeFirmware, q, fullTag)).doOnUnsubscribe(() -> cancelRequestUpgradeRequest(fullTag));
    }

    /**
     * Queues the request through UpgradeFirmwareSubscribe; emits one UpgradeRequestResult, then completes.
     */
    Observable<UpgradeRequestResult> createRequestUpgradeObservable(UpgradeFirmware upgradeFirmware, String mac, String fullTag) {
        return Observable.create(new UpgradeFirmwareSubscribe(this, mac, upgradeFirmware, fullTag));
    }

    /**
     * Cancel path for requestUpgrade.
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
        final String fullTag = mac + System.nanoTime();
        // Upgrade start shares this shape: a nanoTime tag, UpgradeStartSubscribe built on
        // subscription, and cancelStartPackageRequest on unsubscribe.
        return Observable.just(mac).flatMap(q -> createStartPackageObservable(startPackage, q, fullTag)).doOnUnsubscribe(() -> cancelStartPackageRequest(fullTag));
    }

    /**
     * Queues the request through UpgradeStartSubscribe; emits one UpgradeResult, then completes.
     */
    Observable<UpgradeResult> createStartPackageObservable(UpgradeStartPackage startPackage, String mac, String fullTag) {
        return Observable.create(new UpgradeStartSubscribe(this, mac, startPackage, fullTag));
    }

    /**
     * Removes the request UpgradeStartSubscribe stored, cancelling it if still pending.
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
        // subscription starts are what gets sent.
        final String fullTag = mac + System.nanoTime();
        // Unsubscribing before the response arrives cancels the write through
        // cancelTransmitFrameDataRequest.
        return Observable.just(mac).flatMap(q -> createTransmitFrameDataObservable(frameData, q, fullTag)).doOnUnsubscribe(() -> cancelTransmitFrameDataRequest(fullTag));
    }

    /**
     * Queues the request through UpgradeDataSubscribe; emits one UpgradeResult, then completes.
     */
    Observable<UpgradeResult> createTransmitFrameDataObservable(byte[] frameData, String mac, String fullTag) {
        return Observable.create(new UpgradeDataSubscribe(this, mac, frameData, fullTag));
    }

    /**
     * Cancel path for a single data chunk, keyed by the nanoTime tag from transmitFrameData.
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
        final String fullTag = mac + System.nanoTime();
        // The UpgradeEndPackage is captured by reference and serialised only inside
        // UpgradeEndSubscribe.call.
        return Observable.just(mac).flatMap(q -> createEndPackageObservable(endPackage, q, fullTag)).doOnUnsubscribe(() -> cancelEndPackageRequest(fullTag));
    }

    /**
     * Queues the request through UpgradeEndSubscribe; emits one UpgradeResult, then completes.
     */
    Observable<UpgradeResult> createEndPackageObservable(UpgradeEndPackage endPackage, String mac, String fullTag) {
        return Observable.create(new UpgradeEndSubscribe(this, mac, endPackage, fullTag));
    }

    /**
     * Cancel path for endPackage.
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
        final String fullTag = mac + System.nanoTime();
        // The check object is serialised only when subscribed, inside
        // UpgradeFirmwareCheckSubscribe.call.
        return Observable.just(mac).flatMap(q -> createCheckUpgradeFileMD5Observable(firmwareCheck, q, fullTag)).doOnUnsubscribe(() -> cancelCheckUpgradeFileMD5Request(fullTag));
    }

    /**
     * Queues the request through UpgradeFirmwareCheckSubscribe; emits one UpgradeResult, then completes.
     */
    Observable<UpgradeResult> createCheckUpgradeFileMD5Observable(UpgradeFirmwareCheck firmwareCheck, String mac, String fullTag) {
        return Observable.create(new UpgradeFirmwareCheckSubscribe(this, mac, firmwareCheck, fullTag));
    }

    /**
     * Cancel path for checkUpgradeFileMD5.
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
        // restartECU uses the nanoTime tag form of the upgrade calls, although it returns a
        // ConfigResult.
        final String fullTag = mac + System.nanoTime();
        return Observable.just(mac).flatMap(q -> createRestartECUObservable(q, fullTag)).doOnUnsubscribe(() -> cancelRestartECURequest(fullTag));
    }

    /**
     * Queues the request through ConfigSubscribe; emits one ConfigResult, then completes.
     */
    Observable<ConfigResult> createRestartECUObservable(String mac, String fullTag) {
        return Observable.create(new ConfigSubscribe(this, mac, fullTag));
    }

    /**
     * Cancel path for restartECU.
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

    /**
     * Affects only subscriptions that start afterwards, because each OnSubscribe reads the field
     * inside call(). Requests already built are not touched here.
     */
    @Override
    public void setAuthCodeCreator(AuthCodeCreator authCodeCreator) {
        this.mAuthCodeCreator = authCodeCreator;
    }

    /**
     * Reads the vehicle status. Each subscription builds a request on the SPIRIT_SYNCDATA
     * characteristic with no outgoing payload, stores it under key and queues it. The parsed
     * VehicleStatus is emitted once, then the stream completes.
     */
    static class VehicleStatusOnSubscribe implements rx.Observable.OnSubscribe<VehicleStatus> {
        /**
         * Tag from getVehicleStatus; must equal the one cancelGetVehicleStatusRequest receives, or
         * the entry cannot be found and removed.
         */
        final String key;
        final String address;
        /**
         * Supplies the request queue, the auth code creator and the shared allRequest map.
         */
        final Rk410ApiServiceImpl owner;

        VehicleStatusOnSubscribe(Rk410ApiServiceImpl owner, String address, String key) {
            this.owner = owner;
            this.address = address;
            this.key = key;
        }

        @Override
        public void call(final rx.Subscriber<? super VehicleStatus> subscriber) {
            String url = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_SYNCDATA);
            // Passes 0 and a null payload, where every other request built in this file passes 1
            // and a frame. The success lambda emits the parsed value and completes; the error
            // lambda forwards the error unchanged.
            BleRequest request = new BleRequest<VehicleStatus>(0, url, null, response -> {
                subscriber.onNext(response);
                subscriber.onCompleted();
            }, subscriber::onError);
            // Read at subscription time, so the creator in effect now is the one attached to this
            // request.
            request.setAuthCodeCreator(owner.mAuthCodeCreator);
            // Converts the raw response bytes directly into a new VehicleStatus. A failure from
            // one of the three caught exception types is sent to the subscriber as a ParseError
            // wrapping the cause, and the parser returns null. Other exception types are not
            // caught here.
            request.setResponseDataParser(response -> {
                try {
                    return RkFieldConverter.bytes2entity(new VehicleStatus(), response.data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                return null;
            });
            // Stored before the queue receives it, so an unsubscribe arriving at any point after
            // this finds the request to cancel.
            synchronized (owner.allRequest) {
                owner.allRequest.put(key, request);
            }
            // Added only after the callbacks, auth creator and parser are set, so the queued
            // request is complete when the queue receives it.
            owner.mRequestQueue.add(request);
        }

    }

    /**
     * Reads a firmware version for one device id by writing a parameter frame to SPIRIT_WRT_PARAM.
     * It parses the reply's payload into a FirmwareVersion.
     */
    static class FirmwareVersionOnSubscribe implements rx.Observable.OnSubscribe<FirmwareVersion> {
        final String key;
        final String address;
        /**
         * Device id from getFirmwareVersion; only its low 8 bits reach the frame.
         */
        final int type;
        final Rk410ApiServiceImpl owner;

        FirmwareVersionOnSubscribe(Rk410ApiServiceImpl owner, String address, int type, String key) {
            this.owner = owner;
            this.address = address;
            this.type = type;
            this.key = key;
        }

        @Override
        public void call(final rx.Subscriber<? super FirmwareVersion> subscriber) {
            // Writes to SPIRIT_WRT_PARAM, unlike the status read, which targets SPIRIT_SYNCDATA.
            String url = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // The int is narrowed to one byte. For example, type 5 sends 5, type 200 sends the
            // byte -56 (bit pattern 0xC8), and type 256 sends 0. The 0 and 241 go to
            // FrameCodec.paramFrame as given.
            byte[] data = FrameCodec.paramFrame(0, 241, new byte[]{(byte) (type)});
            BleRequest request = new BleRequest<FirmwareVersion>(1, url, data, response -> {
                subscriber.onNext(response);
                subscriber.onCompleted();
            }, subscriber::onError);
            request.setAuthCodeCreator(owner.mAuthCodeCreator);
            request.setResponseDataParser(response -> {
                try {
                    // Unlike the status and fault reads, the response bytes pass through FrameCodec.paramPayload before
                    // conversion.
                    return RkFieldConverter.bytes2entity(new FirmwareVersion(), FrameCodec.paramPayload(response.data));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    // Wraps the cause in ParseError; the parser then falls through and returns
                    // null.
                    subscriber.onError(new ParseError(e));
                }
                return null;
            });
            synchronized (owner.allRequest) {
                // Same register-then-queue order as the status read, under the shared lock.
                owner.allRequest.put(key, request);
            }
            owner.mRequestQueue.add(request);
        }

    }

    /**
     * Sends the command frame built from 2 to SPIRIT_KEYFUNC and emits the RemoteControlResult
     * decoded from the raw reply.
     */
    static class OpenBoxSubscribe implements Observable.OnSubscribe<RemoteControlResult> {
        /**
         * Provides the queue, the auth creator and the allRequest map used in call().
         */
        final Rk410ApiServiceImpl service;
        final String address;
        final String key;

        OpenBoxSubscribe(Rk410ApiServiceImpl service, String address, String key) {
            this.service = service;
            this.address = address;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super RemoteControlResult> subscriber) {
            String characteristicPath = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
            // The anonymous onResponse casts the Object it receives to RemoteControlResult. The
            // cast holds because the parser set below returns only a RemoteControlResult or null.
            p.b listener = new p.b() {
                @Override
                public void onResponse(Object response) {
                    subscriber.onNext((RemoteControlResult) response);
                    subscriber.onCompleted();
                }
            };
            // Transport errors pass to the subscriber as the BleError itself, unlike conversion
            // failures, which the parser wraps in ParseError.
            p.a errorListener = new p.a() {
                @Override
                public void onErrorResponse(BleError error) {
                    subscriber.onError(error);
                }
            };
            // Only command argument 2 is passed to FrameCodec.commandFrame, with no payload, and no retry policy is set.
            BleRequest request = new BleRequest<>(1, characteristicPath, FrameCodec.commandFrame(2),
                    listener, errorListener);
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            request.setResponseDataParser(new ResponseDataParser() {
                @Override
                public Object parse(BleResponse response) {
                    // Starts as null, so a conversion failure falls through to return null after
                    // onError has been sent.
                    RemoteControlResult remoteControlResult = null;
                    try {
                        remoteControlResult = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return remoteControlResult;
                }
            });
            synchronized (service.allRequest) {
                // Registered under the tag cancelOpenBoxRequest will look up.
                service.allRequest.put(key, request);
            }
            service.mRequestQueue.add(request);
        }
    }

    /**
     * Reads the turbo parameter through a parameter frame on SPIRIT_WRT_PARAM and emits one
     * TurboParameter.
     */
    static class TurboParameterOnSubscribe implements Observable.OnSubscribe<TurboParameter> {
        final Rk410ApiServiceImpl service;
        final String address;
        final String key;

        TurboParameterOnSubscribe(Rk410ApiServiceImpl service, String address, String key) {
            this.service = service;
            this.address = address;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super TurboParameter> subscriber) {
            // Same service and characteristic as the firmware-version read.
            String device = BleTarget.of(address,
                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // command 20 without payload: reads the turbo parameter
            byte[] send = FrameCodec.paramFrame(0x00, 20, null);

            // This request is typed BleRequest<TurboParameter>, so the success lambda receives a
            // TurboParameter without the cast OpenBoxSubscribe needs.
            final BleRequest<TurboParameter> request = new BleRequest<>(1, device, send,
                    (TurboParameter response) -> {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }, subscriber::onError);

            request.setAuthCodeCreator(service.mAuthCodeCreator);
            request.setResponseDataParser(response -> {
                // Stays null when conversion throws, so null is returned after the ParseError has
                // been sent.
                TurboParameter parameter = null;
                try {
                    // The payload goes through FrameCodec.paramPayload before field conversion, matching the gear
                    // parameter read.
                    parameter = RkFieldConverter.bytes2entity(new TurboParameter(), FrameCodec.paramPayload(response.data));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                return parameter;
            });

            synchronized (service.allRequest) {
                // Stored under the tag from getTurboParameter before queueing, as in the other
                // OnSubscribe classes.
                service.allRequest.put(key, request);
            }
            service.mRequestQueue.add(request);
        }
    }

    /**
     * Sends the upgrade start package. It serialises the package with RkFieldConverter, frames it
     * with the 0x01 command byte, writes it to SPIRIT_UEUPGRADE, and emits the decoded
     * UpgradeResult.
     */
    static class UpgradeStartSubscribe implements Observable.OnSubscribe<UpgradeResult> {

        final Rk410ApiServiceImpl service;
        final String address;
        /**
         * The caller's package object, read only when call() serialises it.
         */
        final UpgradeStartPackage upgradeStartPackage;
        final String key;

        UpgradeStartSubscribe(Rk410ApiServiceImpl service, String address, UpgradeStartPackage upgradeStartPackage, String key) {
            this.service = service;
            this.address = address;
            this.upgradeStartPackage = upgradeStartPackage;
            this.key = key;
        }

        @Override
        public void call(Subscriber<? super UpgradeResult> subscriber) {
            // The whole build runs inside try, so a failure in BleTarget.of or entity2bytes
            // reaches onError instead of escaping call(). In that case nothing is stored or
            // queued, and the later cancel finds no entry.
            try {
                String uri = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
                // Start uses 0x01, end uses 3 and the MD5 check uses 5. All three are framed by
                // FrameCodec.commandFrame on the same characteristic.
                byte[] body = FrameCodec.commandFrame((byte) 0x01, RkFieldConverter.entity2bytes(upgradeStartPackage));
                BleRequest<UpgradeResult> request = new BleRequest<>(1,
                        uri, body,
                        (p.b<UpgradeResult>) (response) -> {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        }, subscriber::onError);

                // The four upgrade OnSubscribe classes in this file all set DefaultRetryPolicy
                // with 5000, 0 and 1. The status, firmware-version, open-box and turbo requests
                // set no retry policy.
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
                request.setAuthCodeCreator(service.mAuthCodeCreator);
                request.setResponseDataParser((response) -> {
                    UpgradeResult result = null;
                    try {
                        // Decodes the raw reply bytes without FrameCodec.paramPayload, as the end
                        // and check requests also do.
                        result = RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                });
                synchronized (service.allRequest) {
                    service.allRequest.put(key, request);
                }
                // Queued last, after the put above, so cancelStartPackageRequest can always find a
                // queued request.
                service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }

    /**
     * Writes one upgrade data chunk to SPIRIT_UEUPGRADE_DATA and completes the stream through the
     * success listener.
     */
    static class UpgradeDataSubscribe implements Observable.OnSubscribe<UpgradeResult> {

        final Rk410ApiServiceImpl service;
        final String address;
        /**
         * The array passed to transmitFrameData. No copy is made here, so later changes to it
         * before the write are what gets sent.
         */
        final byte[] data;
        final String key;

        UpgradeDataSubscribe(Rk410ApiServiceImpl service, String address, byte[] data, String key) {
            this.service = service;
            this.address = address;
            this.data = data;
            this.key = key;
        }

        @Override
        public void call(Subscriber<? super UpgradeResult> subscriber) {
            try {
                String uri = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE_DATA);
                // data is written as given, with no FrameCodec call, unlike start, end and check,
                // which frame their payloads for SPIRIT_UEUPGRADE.
                BleRequest<UpgradeResult> request = new BleRequest<>(1,
                        uri, data,
                        (p.b<UpgradeResult>) (response) -> {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                        }, subscriber::onError);

                request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
                request.setAuthCodeCreator(service.mAuthCodeCreator);
                // The parser ignores the response bytes and always returns null, so no
                // UpgradeResult is decoded from the reply here.
                request.setResponseDataParser((response) -> null);
                synchronized (service.allRequest) {
                    // Stored under the nanoTime tag from transmitFrameData, which
                    // cancelTransmitFrameDataRequest uses.
                    service.allRequest.put(key, request);
                }
                service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }

    /**
     * Finishes an upgrade by sending the serialised UpgradeEndPackage with command 3 and emitting
     * the decoded UpgradeResult.
     */
    static class UpgradeEndSubscribe implements Observable.OnSubscribe<UpgradeResult> {
        final Rk410ApiServiceImpl service;
        final String address;
        final String key;
        /**
         * The caller's end package, serialised with entity2bytes inside call().
         */
        final UpgradeEndPackage upgradeEndPackage;

        UpgradeEndSubscribe(Rk410ApiServiceImpl service, String address, UpgradeEndPackage upgradeEndPackage, String key) {
            this.service = service;
            this.address = address;
            this.upgradeEndPackage = upgradeEndPackage;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super UpgradeResult> subscriber) {
            try {
                // Same service and characteristic as the firmware-check request; only the leading
                // argument passed to FrameCodec.commandFrame tells the two frames apart.
                String characteristicPath = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
                p.b listener = new p.b() {
                    @Override
                    public void onResponse(Object response) {
                        // The cast holds because the parser below returns only an UpgradeResult or
                        // null.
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
                // If entity2bytes throws here, the catch at the end sends that exception to
                // onError, and nothing is stored or queued.
                BleRequest request = new BleRequest<>(1, characteristicPath, FrameCodec.commandFrame(3, RkFieldConverter.entity2bytes(upgradeEndPackage)), listener,
                        errorListener);
                // The third argument 1.0F equals the int 1 passed by the start and data requests,
                // so all four upgrade retry policies match.
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
                request.setAuthCodeCreator(service.mAuthCodeCreator);
                request.setResponseDataParser(new ResponseDataParser() {
                    @Override
                    public Object parse(BleResponse response) {
                        UpgradeResult upgradeResult = null;
                        try {
                            upgradeResult = RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return upgradeResult;
                    }
                });
                synchronized (service.allRequest) {
                    // Registered under the tag cancelEndPackageRequest looks up.
                    service.allRequest.put(key, request);
                }
                service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }

    /**
     * Sends the serialised UpgradeFirmwareCheck with command 5 on SPIRIT_UEUPGRADE and emits the
     * UpgradeResult decoded from the reply.
     */
    static class UpgradeFirmwareCheckSubscribe implements Observable.OnSubscribe<UpgradeResult> {
        final Rk410ApiServiceImpl service;
        final String address;
        final String key;
        /**
         * The caller's check object, serialised only when call() runs.
         */
        final UpgradeFirmwareCheck upgradeFirmwareCheck;

        UpgradeFirmwareCheckSubscribe(Rk410ApiServiceImpl service, String address, UpgradeFirmwareCheck upgradeFirmwareCheck, String key) {
            this.service = service;
            this.address = address;
            this.upgradeFirmwareCheck = upgradeFirmwareCheck;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super UpgradeResult> subscriber) {
            try {
                String characteristicPath = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
                p.b listener = new p.b() {
                    @Override
                    public void onResponse(Object response) {
                        // The cast holds because the parser below returns only an UpgradeResult or
                        // null.
                        subscriber.onNext((UpgradeResult) response);
                        subscriber.onCompleted();
                    }
                };
                p.a errorListener = new p.a() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        // Transport errors pass through unchanged; only conversion failures are
                        // wrapped in ParseError.
                        subscriber.onError(error);
                    }
                };
                // Uses the same characteristic as the upgrade-end request; the leading argument 5
                // passed to FrameCodec.commandFrame (3 for upgrade end) is what tells the two commands apart on the wire.
                BleRequest request = new BleRequest<>(1, characteristicPath,
                        FrameCodec.commandFrame(5, RkFieldConverter.entity2bytes(upgradeFirmwareCheck)), listener,
                        errorListener);
                // Same retry policy values as the other three upgrade requests.
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
                request.setAuthCodeCreator(service.mAuthCodeCreator);
                request.setResponseDataParser(new ResponseDataParser() {
                    @Override
                    public Object parse(BleResponse response) {
                        UpgradeResult upgradeResult = null;
                        try {
                            // Decodes the raw reply bytes directly, exactly as the end request
                            // does.
                            upgradeResult = RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
                        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                            e.printStackTrace();
                            subscriber.onError(new ParseError(e));
                        }
                        return upgradeResult;
                    }
                });
                synchronized (service.allRequest) {
                    // Stored under the tag cancelCheckUpgradeFileMD5Request receives.
                    service.allRequest.put(key, request);
                }
                service.mRequestQueue.add(request);
            } catch (Exception e) {
                // Catches failures from building the target, serialising the check object or
                // constructing the request. They are reported through onError rather than thrown
                // from call().
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }
}
