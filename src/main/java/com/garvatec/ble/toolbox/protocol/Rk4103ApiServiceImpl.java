/*
 * Turns each RK4103 vehicle operation into an RxJava Observable that does its BLE work only when
 * subscribed. Each Observable-returning method except the six remote-control commands first
 * rejects the call with QueueBeFullError when mRequestQueue reports more than
 * RequestQueue.maxTaskCount tasks. It then fixes a request id and wraps one of the inner
 * OnSubscribe classes. On subscription that class builds the BLE target and frame, attaches the
 * shared auth code creator and a response parser, records the request in allRequest under the id,
 * and adds it to mRequestQueue. When the subscriber unsubscribes, the hook looks up the same id,
 * cancels the request if no response was delivered, and drops the map entry.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.QueueBeFullError;
import com.garvatec.ble.CallAndMsgCodec;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.DefaultRetryPolicy;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.RequestQueue;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ImmediateBleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.ble.toolbox.protocol.model.GpsParameter;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.ble.toolbox.protocol.model.UeUDID;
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
import com.garvatec.upgrade.utils.ParamUtils;

import java.util.Arrays;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Subscriber;

/**
 * Each instance holds the state that all inner request classes share: the map of live requests,
 * the id counter, the queue and the auth code creator. The inner classes are non-static and each
 * keeps a reference to this instance, so they read mAuthCodeCreator and mRequestQueue at
 * subscription time rather than copying them when the Observable is built.
 */
public class Rk4103ApiServiceImpl implements Rk4103ApiService {

    /**
     * Live requests keyed by request id. An inner class's call() adds an entry on subscription,
     * and only the doOnUnsubscribe hook of the Observable that created it removes the entry, so a
     * subscription that is never unsubscribed leaves its request here. HashMap is not
     * synchronized, and every read and write of this map in the class happens inside synchronized
     * (allRequest), both on the subscribe side and the unsubscribe side.
     */
    final HashMap<String, BleRequest<?>> allRequest = new HashMap<>();
    /**
     * Source of the sequence number appended to request ids built at call time.
     */
    private final AtomicLong requestSequence = new AtomicLong();
    /**
     * Required. All methods except the remote-control commands call getTaskCount() on it before building a
     * request, so a null queue fails with a NullPointerException on the first such call.
     */
    RequestQueue mRequestQueue;
    /**
     * Each inner call() reads this field when it builds its BleRequest, not when the public method
     * returns. A creator set between the method call and subscribing therefore still applies,
     * while requests already built keep the value they were given. The field stays null until
     * setAuthCodeCreator runs, and that null is passed on unchanged.
     */
    AuthCodeCreator mAuthCodeCreator;

    /**
     * Stores the queue as given and sets no auth code creator, so callers install one through
     * setAuthCodeCreator before subscribing. Nothing here starts the queue or opens a connection;
     * those steps belong to the queue and its owner.
     */
    public Rk4103ApiServiceImpl(RequestQueue requestQueue) {
        mRequestQueue = requestQueue;
    }

    /**
     * 锁车
     */
    @Override
    public Observable<RemoteControlResult> lock(String btName) {
        // The id is the device name followed by the current time in milliseconds and a sequence
        // number unique to this instance, for example "bike" at 1500 ms with sequence 7 gives
        // "bike1500#7". It is fixed when lock is called, not when the
        // Observable is subscribed. Subscribing the same Observable twice therefore builds two
        // requests that share one id and one map slot.
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // just plus flatMap delays building the request until subscription, so nothing is created
        // if the result is never subscribed. The remote-control commands make no queue-limit
        // check, so they are accepted whatever getTaskCount() returns.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new RemoteControlRequest(BleRequestId, RemoteControlRequest.CMD_LOCK, name)))
                .doOnUnsubscribe(() -> {
                    // call() uses the same monitor for its put, so a subscription and an
                    // unsubscription running on different threads cannot interleave their map
                    // updates.
                    synchronized (allRequest) {
                        // Null if the Observable was never subscribed, if call() threw before its
                        // put, or if an earlier unsubscription already removed the entry; in all
                        // three cases there is nothing to cancel.
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            // A request whose response has already reached its listener is left as
                            // it is, and only a still-pending one is cancelled. Unsubscribing
                            // after onCompleted therefore does not cancel work that has finished.
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            // The entry is removed in both branches, so it lives only from
                            // subscription to unsubscription. If the same Observable was
                            // subscribed twice, the slot holds whichever request was put last, and
                            // this removes that one.
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 解锁
     */
    @Override
    public Observable<RemoteControlResult> unlock(String btName) {
        // Same id scheme and unsubscribe hook as lock; only the command differs, CMD_UNLOCK (17).
        // For example, "bike" at 2000 ms after sequence 7 gives "bike2000#8".
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Like the other remote-control commands, this skips the queue-limit check, so it is
        // queued even when getTaskCount() is above RequestQueue.maxTaskCount.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new RemoteControlRequest(BleRequestId, RemoteControlRequest.CMD_UNLOCK, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 开启寻车功能
     */
    @Override
    public Observable<RemoteControlResult> find(String btName) {
        // Each call takes a new sequence number from the shared counter whether or not the result
        // is ever subscribed, so ids from different methods interleave: find after lock uses the
        // next number.
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // CMD_FIND (1) goes through the same RemoteControlRequest path as lock, and it is written
        // to the SPIRIT_KEYFUNC characteristic with no payload besides the command.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new RemoteControlRequest(BleRequestId, RemoteControlRequest.CMD_FIND, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 打开座桶
     */
    @Override
    public Observable<RemoteControlResult> openBox(String btName) {
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // CMD_OPENBOX (2) is sent the same way; the RemoteControlResult parsed from the reply is
        // the only value the subscriber receives before completion.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new RemoteControlRequest(BleRequestId, RemoteControlRequest.CMD_OPENBOX, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 上电
     */
    @Override
    public Observable<RemoteControlResult> powerOn(String btName) {
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // CMD_POWERON is 4, not 3. The command number is passed through unchanged to
        // FrameCodec.commandFrame inside RemoteControlRequest.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new RemoteControlRequest(BleRequestId, RemoteControlRequest.CMD_POWERON, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 下电
     */
    @Override
    public Observable<RemoteControlResult> powerOff(String btName) {
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // CMD_POWEROFF (5) completes the set of six commands sharing RemoteControlRequest; they
        // differ only in the int handed to its constructor.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new RemoteControlRequest(BleRequestId, RemoteControlRequest.CMD_POWEROFF, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 获取车辆状态
     */
    @Override
    public Observable<VehicleStatus> getVehicleStatus(String btName) {
        // The limit is checked when the method is called, not at subscription. An Observable
        // obtained while the check passed still runs later, even if getTaskCount() has grown by then.
        int queueTaskCount = mRequestQueue.getTaskCount();
        // The comparison is strict: a value equal to RequestQueue.maxTaskCount still passes, and only a larger one is
        // rejected.
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            // On this path no request object, map entry or unsubscribe hook is created, and each
            // subscriber of the returned Observable gets the QueueBeFullError as soon as it
            // subscribes.
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // Same id scheme as lock, taken at call time.
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // GetVehicleStatusRequest reads from the SPIRIT_SYNCDATA characteristic with no frame
        // data, unlike the parameter reads, which write a framed command to SPIRIT_WRT_PARAM.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new GetVehicleStatusRequest(BleRequestId, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 获取故障信息
     */
    @Override
    public Observable<RK4103Fault> getFault(String btName) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            // The error Observable is built fresh per call; calling again later rechecks the
            // queue, so a caller can retry once getTaskCount() has dropped back.
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // GetFieldfaultRequest targets SPIRIT_FAULTDATA and is one of two requests, with
        // requestUpgrade, that set a 30000 retry policy.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new GetFieldfaultRequest(BleRequestId, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 获取固件版本
     */
    @Override
    public Observable<FirmwareVersion> getFirmwareVersion(String btName, int deviceType) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // deviceType is captured by the lambda and only narrowed to one byte inside
        // FirmwareVersionRequest.call, so an out-of-range value is not rejected here but loses its
        // upper bits there.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new FirmwareVersionRequest(BleRequestId, deviceType, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 获取UeUDID
     */
    @Override
    public Observable<UeUDID> getUeUDID(String btName, int deviceType) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Same shape as getFirmwareVersion: deviceType reaches GetUeUDIDRequest unchanged and
        // becomes the single payload byte of a read with code 242.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new GetUeUDIDRequest(BleRequestId, deviceType, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 添加遥控器
     */
    @Override
    public Observable<ConfigResult> syncRemoteController(String btName, RemoteController remoteController) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The RemoteController is captured by reference and is turned into bytes only at
        // subscription, so field changes made between this call and subscribing are what get sent.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new SyncRemoteControllerRequest(BleRequestId, remoteController, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 获取遥控器列表
     */
    @Override
    public Observable<RemoteController> getRemoteControllers(String btName, int index) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // This id has no sequence number: the prefix, device name, time in milliseconds and index
        // are joined directly. For example, "bike" at 1500 ms with index 2 gives
        // "getRemoteControllersbike15002". Two calls for the same device and index in the same
        // millisecond therefore produce the same id and share one map slot.
        String BleRequestId = "getRemoteControllers" + btName + System.currentTimeMillis() + index;
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new GetRemoteControllersRequest(BleRequestId, index, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 设置续航状态提醒开关
     */
    @Override
    public Observable<ConfigResult> setRemainderRange(String btName, boolean enable) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // enable becomes the display flag of SetRemainderRangeRequest, where FrameCodec.flagByte
        // turns it into the single payload byte.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new SetRemainderRangeRequest(BleRequestId, enable, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 获取续航状态提醒开关
     */
    @Override
    public Observable<RemainderRangeStatus> getRemainderRangeStatus(String btName) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The read is answered with a RemainderRangeStatus rather than a ConfigResult, because the
        // parser maps the payload part of the reply instead of a status block.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new GetRemainderRangeStatusRequest(BleRequestId, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 设置电池系统参数
     */
    @Override
    public Observable<ConfigResult> setBatteryParameter(String btName, BatteryParameter batteryParameter) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // batteryParameter is captured by reference and serialized only when the Observable is
        // subscribed; a conversion failure reaches the subscriber as the raw exception, not as a
        // ParseError.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new SetBatteryParameterRequest(BleRequestId, batteryParameter, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 获取电池系统参数
     */
    @Override
    public Observable<BatteryParameter> getBatteryParameter(String btName) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Read counterpart of setBatteryParameter: the same code 3 with first argument 0 and no
        // payload, answered with a full BatteryParameter.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new GetBatteryParameterRequest(BleRequestId, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 设置电机系统参数
     */
    @Override
    public Observable<ConfigResult> setElectricMachineParameter(String btName, ElectricMachineParameter electricMachineParameter) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Write with code 2; the reply is a ConfigResult mapped from the whole response, not from
        // FrameCodec.paramPayload.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new SetElectricMachineParameterRequest(BleRequestId, electricMachineParameter, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 获取电机系统参数
     */
    @Override
    public Observable<ElectricMachineParameter> getElectricMachineParameter(String btName) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // GetElectricMachineParameterRequest builds its whole request in one expression and has no
        // try block around it, unlike the write.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new GetElectricMachineParameterRequest(BleRequestId, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 设置ECU系统参数
     */
    @Override
    public Observable<ConfigResult> setECUParameter(String btName, RK4102ECUParameter ecuParameter) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The ECU entity type is RK4102ECUParameter, and it is written with code 22 (0x16);
        // getECUParameter reads back with the same code.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new SetECUParameterRequest(BleRequestId, ecuParameter, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 获取ECU系统参数
     */
    @Override
    public Observable<RK4102ECUParameter> getECUParameter(String btName) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Reads code 0x16, which is 22, the same code setECUParameter writes with.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new GetECUParameterRequest(BleRequestId, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 设置车辆参数
     */
    @Override
    public Observable<ConfigResult> setCustParameter(String btName, CustParameter custParameter) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Writes code 0x17, one above the ECU code; getCustParameter reads the same block back.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new SetCustParameterRequest(BleRequestId, custParameter, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 获取车辆参数
     */
    @Override
    public Observable<CustParameter> getCustParameter(String btName) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new GetCustParameterRequest(BleRequestId, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 设置来电/短信提醒开关
     */
    @Override
    public Observable<ConfigResult> setCallAndMsgParameter(String btName, CallAndMsgParameter callAndMsgParameter) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The parameter is encoded by CallAndMsgCodec instead of RkFieldConverter, and encoding
        // happens inside the subscription's try block, so its failures become onError.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new SetCallAndMsgParameterRequest(BleRequestId, callAndMsgParameter, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 清除总里程数
     */
    @Override
    public Observable<ConfigResult> clearToalMiles(String btName) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Takes no value from the caller: the request always carries the same one-byte payload
        // with code 0x19.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new ClearToalMilesRequest(BleRequestId, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 设置电机控制器参数
     */
    @Override
    public Observable<ConfigResult> setMotorControllerParameter(String btName, MotorControllerParameter motorControllerParameter) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // MotorControllerParameter is written with code 0x12 (18) and read back by
        // getMotorControllerParameter with the same code.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new SetMotorControllerParameterRequest(BleRequestId, motorControllerParameter, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 获取电机控制器参数
     */
    @Override
    public Observable<MotorControllerParameter> getMotorControllerParameter(String btName) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The read has no try block in its call(), so an exception while building the target or
        // frame is thrown out of call() instead of being passed to onError by this class.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new GetMotorControllerParameterRequest(BleRequestId, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 设置速度系统参数
     */
    @Override
    public Observable<ConfigResult> setSpeedParameter(String btName, SpeedParameter speedParameter) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Code 19 (0x13) for both the speed write here and the read in getSpeedParameter; the
        // listeners come from the SetSpeedParameter listener factories.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new SetSpeedParameterRequest(BleRequestId, speedParameter, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 获取速度系统参数
     */
    @Override
    public Observable<SpeedParameter> getSpeedParameter(String btName) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Response bytes for this read go through FrameCodec.paramPayload before conversion into
        // SpeedParameter.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new GetSpeedParameterRequest(BleRequestId, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 设置档位系统参数
     */
    @Override
    public Observable<ConfigResult> setGearParameter(String btName, GearParameter gearParameter) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Gear parameters use code 14 (0x0E) for both write and read.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new SetGearParameterRequest(BleRequestId, gearParameter, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 获取档位系统参数
     */
    @Override
    public Observable<GearParameter> getGearParameter(String btName) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The success listener comes from GetGearParameterResponseListener, while the error path
        // passes subscriber::onError directly.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new GetGearParameterRequest(BleRequestId, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 设置TURBO参数
     */
    @Override
    public Observable<ConfigResult> setTurboParameter(String btName, TurboParameter turboParameter) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Turbo parameters use code 20 (0x14); the reply is mapped as a ConfigResult.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new SetTurboParameterRequest(BleRequestId, turboParameter, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 获取TURBO参数
     */
    @Override
    public Observable<TurboParameter> getTurboParameter(String btName) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Turbo read with code 20 and first argument 0; the reply payload is mapped into
        // TurboParameter.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new GetTurboParameterRequest(BleRequestId, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 控制网关
     */
    @Override
    public Observable<ConfigResult> setGatewayStatus(String btName, String gatewayBT, boolean enabled) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // The id uses only btName, not gatewayBT.
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Note the argument order: SetGatewayControllerRequest takes the id, the device name, the
        // enabled flag and then gatewayBT, which it stores as imei.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new SetGatewayControllerRequest(BleRequestId, name, enabled, gatewayBT)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 获取网关状态
     */
    @Override
    public Observable<GpsParameter> getGatewayStatus(String btName) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The result type is GpsParameter, and the request uses code 21, the same code
        // setGatewayStatus writes with.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new GetGatewayStatusRequest(BleRequestId, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 开启远程升级
     */
    @Override
    public Observable<UpgradeRequestResult> requestUpgrade(String btName, UpgradeFirmware upgradeFirmware) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // requestUpgrade, startPackage, transmitFrameData, endPackage and checkUpgradeFileMD5 each
        // build an independent request; nothing in this class enforces an order between them, so
        // the caller must issue them in the sequence the device expects.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new RemoteUpgradeRequest(BleRequestId, upgradeFirmware, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 启动包
     */
    @Override
    public Observable<UpgradeResult> startPackage(String btName, UpgradeStartPackage upgradeStartPackage) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The start package is framed with FrameCodec.commandFrame code 1 and written to
        // SPIRIT_UEUPGRADE with a 5000 retry policy.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new StartPackageRequest(BleRequestId, upgradeStartPackage, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 传输包
     */
    @Override
    public Observable<UpgradeResult> transmitFrameData(String btName, byte[] packageData) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // packageData is not copied here or in TransmitFrameDataRequest; the same array reference
        // is handed to the BleRequest at subscription, so changes to it before then are what get
        // sent.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new TransmitFrameDataRequest(BleRequestId, packageData, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 结束包
     */
    @Override
    public Observable<UpgradeResult> endPackage(String btName, UpgradeEndPackage upgradeEndPackage) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The end package uses commandFrame code 3 on the same SPIRIT_UEUPGRADE characteristic as
        // the start package.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new EndPackageRequest(BleRequestId, upgradeEndPackage, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * 发送升级文件的MD5验证码
     */
    @Override
    public Observable<UpgradeResult> checkUpgradeFileMD5(String btName, UpgradeFirmwareCheck upgradeFirmwareCheck) {
        int queueTaskCount = mRequestQueue.getTaskCount();
        if (queueTaskCount > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // The MD5 check uses commandFrame code 5; like the other upgrade packets it has a 5000
        // retry policy and a reply mapped into UpgradeResult.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new RemoteUpgradeFileCheckRequest(BleRequestId, upgradeFirmwareCheck, name)))
                .doOnUnsubscribe(() -> {
                    synchronized (allRequest) {
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            allRequest.remove(BleRequestId);
                        }
                    }
                });
    }

    /**
     * The new creator applies only to requests built after the assignment, because each inner
     * call() reads the field when it builds its BleRequest; requests already queued keep the
     * creator they were given.
     */
    @Override
    public void setAuthCodeCreator(AuthCodeCreator creator) {
        this.mAuthCodeCreator = creator;
    }
    /**
     * Subscription body for the six remote-control commands. It frames the command number alone,
     * writes it to SPIRIT_KEYFUNC using ImmediateBleRequest instead of BleRequest, and maps the
     * reply into one RemoteControlResult.
     */
    class RemoteControlRequest implements Observable.OnSubscribe<RemoteControlResult> {
        /**
         * Command numbers handed to FrameCodec.commandFrame. The values are not contiguous: 3 is
         * not among them, and unlock is 17.
         */
        static final int CMD_LOCK = 0;
        static final int CMD_FIND = 1;
        static final int CMD_OPENBOX = 2;
        static final int CMD_POWERON = 4;
        static final int CMD_POWEROFF = 5;
        static final int CMD_UNLOCK = 17;

        /**
         * The enclosing service, through which call() reaches the shared map, queue and auth code
         * creator.
         */
        final Rk4103ApiServiceImpl apiService;
        final String address;
        /**
         * One of the CMD_ constants; the class passes it on without checking that it is one of
         * them.
         */
        final int command;
        /**
         * The id under which call() stores the request; the owning method's doOnUnsubscribe hook
         * looks up the same string to cancel and remove it.
         */
        final String key;

        RemoteControlRequest(String key, int command, String address) {
            this.apiService = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.command = command;
            this.key = key;
        }

        @Override
        public void call(Subscriber<? super RemoteControlResult> subscriber) {
            // All requests in this class use SERVICE_SPIRIT_SYNC_DATA, and the characteristic
            // picks the channel; here it is SPIRIT_KEYFUNC.
            String url = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
            // The frame is built from the command alone, with no payload converted from an entity.
            byte[] frameData = FrameCodec.commandFrame(command);
            // Passes 1 as its first argument, like the parameter writes; only the vehicle-status
            // and fault reads pass 0. The response and error listeners come from factories given
            // the subscriber.
            BleRequest<RemoteControlResult> request = new ImmediateBleRequest<>(1, url, frameData,
                    RemoteControlResponseListener.create(subscriber),
                    RemoteControlErrorListener.create(subscriber));
            request.setAuthCodeCreator(apiService.mAuthCodeCreator);
            // The parser maps response.data directly, with no FrameCodec.paramPayload step. On a
            // conversion failure it sends ParseError to the subscriber and returns null.
            request.setResponseDataParser(response -> {
                RemoteControlResult remoteControlResult = null;
                try {
                    remoteControlResult = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                return remoteControlResult;
            });
            // The put comes before queue.add so the request is already findable when it can start
            // running; if add came first, an unsubscription arriving early would find nothing to
            // cancel, and the later put would leave a stale entry.
            synchronized (apiService.allRequest) {
                apiService.allRequest.put(key, request);
            }
            // Once added, the queue decides when the write happens; call() returns at once, and
            // results arrive later through the listeners.
            apiService.mRequestQueue.add(request);
        }
    }

    /**
     * Emits one value and then completes; the order matters because the Observable contract allows
     * no onNext after onCompleted.
     */
    static void onRemoteControlResult(Subscriber subscriber, RemoteControlResult result) {
        subscriber.onNext(result);
        subscriber.onCompleted();
    }

    /**
     * Same emit-then-complete pattern for write acknowledgements typed as ConfigResult.
     */
    static void onConfigResult(Subscriber subscriber, ConfigResult res) {
        subscriber.onNext(res);
        subscriber.onCompleted();
    }

    /**
     * Same emit-then-complete pattern for a SpeedParameter reply.
     */
    static void onSpeedParameterResponse(Subscriber subscriber, SpeedParameter parameter) {
        subscriber.onNext(parameter);
        subscriber.onCompleted();
    }

    /**
     * Subscription body for getVehicleStatus. It queues a request with no frame data against
     * SPIRIT_SYNCDATA and maps the reply into a VehicleStatus that also carries the raw reply
     * bytes.
     */
    class GetVehicleStatusRequest implements Observable.OnSubscribe<VehicleStatus> {
        /**
         * The device address used to build the BLE target.
         */
        final String val$address;
        /**
         * The request id under which the request is stored in the shared map.
         */
        final String val$key;
        /**
         * The enclosing service; its map, queue and auth code creator are read through this field.
         */
        final Rk4103ApiServiceImpl this$0;

        GetVehicleStatusRequest(String key, String address) {
            this.this$0 = Rk4103ApiServiceImpl.this;
            this.val$address = address;
            this.val$key = key;
        }

        @Override
        public void call(Subscriber<? super VehicleStatus> subscriber) {
            // SPIRIT_SYNCDATA is used only by this read; every parameter read and write targets
            // SPIRIT_WRT_PARAM.
            String url = BleTarget.of(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_SYNCDATA);
            p.b listener = obj -> _lambda$call$0(subscriber, (VehicleStatus) obj);
            subscriber.getClass();
            // Passes 0 and no frame data, as GetFieldfaultRequest does; the parameter reads pass 1
            // with a framed command.
            BleRequest<VehicleStatus> bleRequest = new BleRequest(0, url, null, listener, bleError -> subscriber.onError(bleError));
            bleRequest.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
            // The parser is a method on this class, so it can reach the subscriber to report a
            // ParseError.
            bleRequest.setResponseDataParser(response -> _lambda$call$1(subscriber, response));
            synchronized (this.this$0.allRequest) {
                this.this$0.allRequest.put(this.val$key, bleRequest);
            }
            this.this$0.mRequestQueue.add(bleRequest);
        }

        /**
         * Success path: the parsed VehicleStatus is emitted, then the stream completes.
         */
        void _lambda$call$0(Subscriber subscriber, VehicleStatus vehicleStatus) {
            subscriber.onNext(vehicleStatus);
            subscriber.onCompleted();
        }

        /**
         * Converts response.data as given, with no FrameCodec.paramPayload step. On failure it
         * sends ParseError and returns null.
         */
        Object _lambda$call$1(Subscriber subscriber, BleResponse networkResponse) {
            try {
                VehicleStatus vehicleStatus = RkFieldConverter.bytes2entity(new VehicleStatus(), networkResponse.data);
                // setOriginBytes runs only after a successful conversion; if bytes2entity throws,
                // nothing is stored and the method returns null.
                vehicleStatus.setOriginBytes(networkResponse.data);
                return vehicleStatus;
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                return null;
            }
        }
    }

    /**
     * Subscription body for getFault. It reads SPIRIT_FAULTDATA with no frame data and maps the
     * reply into RK4103Fault, which also keeps the raw bytes.
     */
    class GetFieldfaultRequest implements Observable.OnSubscribe<RK4103Fault> {
        final String val$address;
        final String val$key;
        final Rk4103ApiServiceImpl this$0;

        GetFieldfaultRequest(String key, String address) {
            this.this$0 = Rk4103ApiServiceImpl.this;
            this.val$address = address;
            this.val$key = key;
        }

        @Override
        public void call(Subscriber<? super RK4103Fault> subscriber) {
            // SPIRIT_FAULTDATA differs from the status characteristic; the rest of the request
            // shape matches GetVehicleStatusRequest.
            String url = BleTarget.of(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_FAULTDATA);
            p.b listener = obj -> _lambda$call$0(subscriber, (RK4103Fault) obj);
            subscriber.getClass();
            BleRequest<RK4103Fault> bleRequest = new BleRequest(0, url, null, listener, bleError -> subscriber.onError(bleError));
            bleRequest.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
            // Only this read and RemoteUpgradeRequest set a policy built from 30000, 0 and 1.0f;
            // the other upgrade packets use 5000, and the remaining requests set none.
            bleRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
            bleRequest.setResponseDataParser(response -> _lambda$call$1(subscriber, response));
            synchronized (this.this$0.allRequest) {
                this.this$0.allRequest.put(this.val$key, bleRequest);
            }
            this.this$0.mRequestQueue.add(bleRequest);
        }

        /**
         * Emits the fault, then completes.
         */
        void _lambda$call$0(Subscriber subscriber, RK4103Fault fault) {
            subscriber.onNext(fault);
            subscriber.onCompleted();
        }

        Object _lambda$call$1(Subscriber subscriber, BleResponse networkResponse) {
            try {
                RK4103Fault fault = RkFieldConverter.bytes2entity(new RK4103Fault(), networkResponse.data);
                // The same response array is stored with setFaultBytes after conversion succeeds;
                // it is not set on the failure path.
                fault.setFaultBytes(networkResponse.data);
                return fault;
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                return null;
            }
        }
    }

    /**
     * Subscription body for getFirmwareVersion. It writes a one-byte read request with code 0xF1
     * and maps the payload of the reply into FirmwareVersion.
     */
    class FirmwareVersionRequest implements Observable.OnSubscribe<FirmwareVersion> {
        final Rk4103ApiServiceImpl service;
        final String address;
        /**
         * The deviceType passed to getFirmwareVersion; only its low byte is sent.
         */
        final int type;
        final String key;

        FirmwareVersionRequest(String key, int type, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.type = type;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super FirmwareVersion> subscriber) {
            String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Read frame: first argument 0, code 0xF1, and one payload byte holding type narrowed
            // by the cast, so only its low 8 bits remain. For example, 3 becomes 0x03, and 259
            // also becomes 0x03.
            byte[] content = FrameCodec.paramFrame(0, 0xF1, new byte[] {(byte)type});
            // Unlike the vehicle-status read, this passes 1 with a framed command; the success
            // lambda emits and completes, and subscriber::onError is the error listener.
            BleRequest<FirmwareVersion> bleRequest = new BleRequest<>(1,
                    url,
                    content,
                    version -> {
                        subscriber.onNext(version);
                        subscriber.onCompleted();
                    },
                    subscriber::onError);
            bleRequest.setAuthCodeCreator(service.mAuthCodeCreator);
            bleRequest.setResponseDataParser(response -> {
                FirmwareVersion parsedResult = null;
                try {
                    // The version is built from FrameCodec.paramPayload(response.data), and that same result is kept as the
                    // origin bytes.
                    parsedResult = RkFieldConverter.bytes2entity(new FirmwareVersion(), FrameCodec.paramPayload(response.data));
                    parsedResult.setOriginBytes(FrameCodec.paramPayload(response.data));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                } catch (RkFieldException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                } catch (FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                // Null when any of the three conversion exceptions was caught; otherwise the
                // parsed version with its origin bytes set.
                return parsedResult;
            });

            // As in every inner class, the map entry exists before the request is queued, so the
            // unsubscribe hook can always find it.
            synchronized (service.allRequest) {
                service.allRequest.put(key, bleRequest);
            }
            service.mRequestQueue.add(bleRequest);
        }
    }

    /**
     * Subscription body for getUeUDID. It has the same structure as FirmwareVersionRequest but
     * uses read code 242.
     */
    class GetUeUDIDRequest implements Observable.OnSubscribe<UeUDID> {
        final Rk4103ApiServiceImpl service;
        final String address;
        final String key;
        /**
         * The deviceType from getUeUDID; its low 8 bits form the only payload byte.
         */
        final int type;

        GetUeUDIDRequest(String key, int type, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.type = type;
            this.key = key;
        }

        @Override
        public void call(Subscriber<? super UeUDID> subscriber) {
            String url = BleTarget.of(
                    address,
                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                    CGGattAttributes.SPIRIT_WRT_PARAM);
            // 242 is 0xF2, one above the firmware-version code 0xF1; the payload is type cast to
            // one byte, with the same low-8-bit narrowing, so 258 sends 0x02.
            byte[] data = FrameCodec.paramFrame(0,242, new byte[]{(byte) type});
            p.b listener = result -> {
                subscriber.onNext((UeUDID) result);
                subscriber.onCompleted();
            };
            // Errors from the queue go to the subscriber unchanged; only conversion failures in
            // the parser are wrapped in ParseError.
            p.a errorListener = subscriber::onError;
            final BleRequest<UeUDID> request = new BleRequest<>(
                    1, url, data, listener, errorListener);
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            // The response bytes pass through FrameCodec.paramPayload before conversion; the stored origin bytes are
            // produced by a second FrameCodec.paramPayload call on the same input.
            request.setResponseDataParser(response -> {
                UeUDID value = null;
                try {
                    value = RkFieldConverter.bytes2entity(
                            new UeUDID(), FrameCodec.paramPayload(response.data));
                    value.setOriginBytes(FrameCodec.paramPayload(response.data));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                return value;
            });
            synchronized (service.allRequest) {
                service.allRequest.put(key, request);
            }
            // The request is queued without a try block, so an exception from BleTarget.of or
            // FrameCodec.paramFrame above propagates out of call().
            service.mRequestQueue.add(request);
        }

    }

    /**
     * Subscription body for syncRemoteController. It serializes the RemoteController, writes it
     * with code 0x0c, and maps the acknowledgement into ConfigResult.
     */
    class SyncRemoteControllerRequest implements Observable.OnSubscribe<ConfigResult> {
        final Rk4103ApiServiceImpl service;
        final String address;
        final String key;
        /**
         * Held by reference from the caller; it is serialized only when call() runs.
         */
        final RemoteController remoteController;

        SyncRemoteControllerRequest(String key, RemoteController remoteController, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.remoteController = remoteController;
            this.key = key;
        }

        @Override
        public void call(Subscriber<? super ConfigResult> subscriber) {
            // The try covers target building, serialization, the map put and the queue add, so any
            // of them failing ends in onError with the original exception.
            try {
                String url = BleTarget.of(
                        address,
                        CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                        CGGattAttributes.SPIRIT_WRT_PARAM);
                // First argument 1 marks a write of command 0x0c, the read counterpart used by
                // GetRemoteControllersRequest; entity2bytes can throw, which the outer catch turns
                // into onError.
                byte[] data = FrameCodec.paramFrame(1, 0x0c, RkFieldConverter.entity2bytes(remoteController));
                p.b listener = result -> {
                    subscriber.onNext((ConfigResult) result);
                    subscriber.onCompleted();
                };
                p.a errorListener = subscriber::onError;
                final BleRequest<ConfigResult> request = new BleRequest<>(
                        1, url, data, listener, errorListener);
                request.setAuthCodeCreator(service.mAuthCodeCreator);
                // The acknowledgement is mapped from response.data directly, not through
                // FrameCodec.paramPayload, as in the other writes.
                request.setResponseDataParser(response -> {
                    ConfigResult value = null;
                    try {
                        value = RkFieldConverter.bytes2entity(
                                new ConfigResult(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return value;
                });
                synchronized (service.allRequest) {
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
     * Subscription body for getRemoteControllers. It reads one remote-controller slot chosen by
     * index and maps the reply payload into a RemoteController.
     */
    class GetRemoteControllersRequest implements Observable.OnSubscribe<RemoteController> {
        final Rk4103ApiServiceImpl service;
        final String address;
        final String key;
        /**
         * The slot index; only its low byte reaches the device.
         */
        final int index;

        GetRemoteControllersRequest(String key, int index, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.index = index;
            this.key = key;
        }

        @Override
        public void call(Subscriber<? super RemoteController> subscriber) {
            String url = BleTarget.of(
                    address,
                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                    CGGattAttributes.SPIRIT_WRT_PARAM);
            // Read frame for one slot: code 0x0c with the index as its only payload byte. An index
            // outside 0 to 255 keeps only its low 8 bits, so 256 sends the same byte as 0.
            byte[] data = FrameCodec.paramFrame(0, 0x0c, new byte[]{(byte) index});
            p.b listener = result -> {
                subscriber.onNext((RemoteController) result);
                subscriber.onCompleted();
            };
            p.a errorListener = subscriber::onError;
            final BleRequest<RemoteController> request = new BleRequest<>(
                    1, url, data, listener, errorListener);
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            // Response bytes go through FrameCodec.paramPayload before conversion; on failure ParseError is sent and null
            // returned.
            request.setResponseDataParser(response -> {
                RemoteController value = null;
                try {
                    value = RkFieldConverter.bytes2entity(
                            new RemoteController(), FrameCodec.paramPayload(response.data));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                return value;
            });
            synchronized (service.allRequest) {
                service.allRequest.put(key, request);
            }
            // No try block here: a failure while building the target or frame escapes call()
            // rather than going to onError through this class.
            service.mRequestQueue.add(request);
        }

    }

    /**
     * Subscription body for setRemainderRange. It writes a one-byte flag with code 15 and maps the
     * acknowledgement into ConfigResult.
     */
    class SetRemainderRangeRequest implements Observable.OnSubscribe<ConfigResult> {
        final Rk4103ApiServiceImpl service;

        final String address;
        /**
         * The enable value passed to setRemainderRange.
         */
        final boolean display;
        final String key;

        SetRemainderRangeRequest(String key, boolean display, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.display = display;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super ConfigResult> subscriber) {
            // As with the other writes, the try also covers the flag encoding, so a FrameCodec
            // failure reaches the subscriber through onError.
            try {
                String targetUrl = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Write command: first argument 1 with code 15 and a payload built from the display
                // flag. The read in GetRemainderRangeStatusRequest uses 0 with the same code 15.
                byte[] content = FrameCodec.paramFrame(1, 15, FrameCodec.singleByte(FrameCodec.flagByte(display)));
                BleRequest<ConfigResult> request = new BleRequest<>(1, targetUrl,
                        content,
                        response -> _lambda$call$0(subscriber, response),
                        subscriber::onError);
                request.setAuthCodeCreator(service.mAuthCodeCreator);
                request.setResponseDataParser(response -> _lambda$call$1(subscriber, response));
                synchronized (service.allRequest) {
                    service.allRequest.put(key, request);
                }
                service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        }

        /**
         * Success listener body: emits the acknowledgement, then completes.
         */
        void _lambda$call$0(Subscriber subscriber, ConfigResult response) {
            subscriber.onNext(response);
            subscriber.onCompleted();
        }

        /**
         * Maps response.data straight into ConfigResult; on failure sends ParseError and returns
         * null.
         */
        Object _lambda$call$1(Subscriber subscriber, BleResponse response) {
            ConfigResult bytes2entity = null;
            try {
                bytes2entity = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return bytes2entity;
        }
    }

    /**
     * Subscription body for getRemainderRangeStatus. It reads code 15 with no payload and maps the
     * reply payload into RemainderRangeStatus.
     */
    class GetRemainderRangeStatusRequest implements Observable.OnSubscribe<RemainderRangeStatus> {
        final Rk4103ApiServiceImpl service;

        final String address;
        final String key;

        GetRemainderRangeStatusRequest(String key, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super RemainderRangeStatus> subscriber) {

            String targetUrl = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // A null payload for the read; the write in SetRemainderRangeRequest supplies one flag
            // byte for the same code.
            byte[] content = FrameCodec.paramFrame(0, 15, null);
            BleRequest<RemainderRangeStatus> request = new BleRequest<>(1, targetUrl,
                    content,
                    response -> _lambda$call$0(subscriber, response),
                    bleError -> subscriber.onError(bleError));
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            request.setResponseDataParser(response -> _lambda$call$1(subscriber, response));
            synchronized (service.allRequest) {
                service.allRequest.put(key, request);
            }
            service.mRequestQueue.add(request);
        }

        /**
         * Emits the status, then completes.
         */
        void _lambda$call$0(Subscriber subscriber, RemainderRangeStatus response) {
            subscriber.onNext(response);
            subscriber.onCompleted();
        }

        Object _lambda$call$1(Subscriber subscriber, BleResponse response) {
            RemainderRangeStatus bytes2entity = null;
            try {
                // Unlike the ConfigResult parsers, the payload is passed through FrameCodec.paramPayload before
                // conversion.
                bytes2entity = RkFieldConverter.bytes2entity(new RemainderRangeStatus(), FrameCodec.paramPayload(response.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return bytes2entity;
        }
    }

    /**
     * Subscription body for setBatteryParameter. It serializes the BatteryParameter, writes it
     * with code 3, and maps the acknowledgement into ConfigResult.
     */
    class SetBatteryParameterRequest implements Observable.OnSubscribe<ConfigResult> {
        final Rk4103ApiServiceImpl service;

        final String address;
        final BatteryParameter batteryParameter;
        final String key;

        SetBatteryParameterRequest(String key, BatteryParameter batteryParameter, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.batteryParameter = batteryParameter;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super ConfigResult> subscriber) {
            try {
                String targetUrl = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Code 3 with the BatteryParameter converted by RkFieldConverter.entity2bytes; a
                // conversion exception lands in the catch below and is sent as-is, not wrapped in
                // ParseError.
                byte[] contents = FrameCodec.paramFrame(1, 3, RkFieldConverter.entity2bytes(batteryParameter));
                BleRequest<ConfigResult> request = new BleRequest<>(1, targetUrl,
                        contents,
                        response -> _lambda$call$0(subscriber, response),
                        bleError -> subscriber.onError(bleError));
                request.setAuthCodeCreator(service.mAuthCodeCreator);
                request.setResponseDataParser(response -> _lambda$call$1(subscriber, response));
                synchronized (service.allRequest) {
                    service.allRequest.put(key, request);
                }
                service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        }

        /**
         * Emits the acknowledgement, then completes.
         */
        void _lambda$call$0(Subscriber subscriber, ConfigResult response) {
            subscriber.onNext(response);
            subscriber.onCompleted();
        }

        /**
         * The reply is read as a ConfigResult directly from response.data, with no FrameCodec.paramPayload step. On failure
         * it emits a ParseError and returns null.
         */
        Object _lambda$call$1(Subscriber subscriber, BleResponse response) {
            ConfigResult bytes2entity = null;
            try {
                bytes2entity = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return bytes2entity;
        }
    }

    /**
     * Subscription body for getBatteryParameter. It reads code 3 with no payload and maps the
     * reply payload into BatteryParameter.
     */
    class GetBatteryParameterRequest implements Observable.OnSubscribe<BatteryParameter> {
        final Rk4103ApiServiceImpl service;

        final String address;
        final String key;

        GetBatteryParameterRequest(String key, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super BatteryParameter> subscriber) {

            String targetUrl = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Read counterpart of the battery write: the same code 3, first argument 0, and no
            // payload.
            byte[] content = FrameCodec.paramFrame(0, 3, null);
            BleRequest<BatteryParameter> request = new BleRequest<>(1, targetUrl,
                    content,
                    response -> _lambda$call$0(subscriber, response),
                    bleError -> subscriber.onError(bleError));
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            request.setResponseDataParser(response -> _lambda$call$1(subscriber, response));
            synchronized (service.allRequest) {
                service.allRequest.put(key, request);
            }
            service.mRequestQueue.add(request);
        }

        /**
         * Emits the parameters, then completes.
         */
        void _lambda$call$0(Subscriber subscriber, BatteryParameter response) {
            subscriber.onNext(response);
            subscriber.onCompleted();
        }

        Object _lambda$call$1(Subscriber subscriber, BleResponse response) {
            BatteryParameter bytes2entity = null;
            try {
                // As with the remainder-range read, the payload goes through FrameCodec.paramPayload before conversion.
                bytes2entity = RkFieldConverter.bytes2entity(new BatteryParameter(), FrameCodec.paramPayload(response.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return bytes2entity;
        }
    }

    /**
     * Subscription body for setElectricMachineParameter. It writes the serialized
     * ElectricMachineParameter with code 2 and maps the acknowledgement into ConfigResult.
     */
    class SetElectricMachineParameterRequest implements Observable.OnSubscribe<ConfigResult> {
        final Rk4103ApiServiceImpl service;
        final String address;
        final ElectricMachineParameter electricMachineParameter;
        final String key;

        /**
         * str2 is the request id and str the device address, the same order as the other
         * constructors: id first, address last.
         */
        SetElectricMachineParameterRequest(String str2, ElectricMachineParameter electricMachineParameter, String str) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = str;
            this.electricMachineParameter = electricMachineParameter;
            this.key = str2;
        }

        @Override
        public void call(Subscriber<? super ConfigResult> subscriber) {
            try {
                String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Code 2 with the serialized entity; serialization is inside the try, so its
                // failure reaches onError.
                byte[] data = FrameCodec.paramFrame(1, 2, RkFieldConverter.entity2bytes(this.electricMachineParameter));
                p.b<ConfigResult> listener = (ConfigResult result) -> {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                };
                p.a errorListener = subscriber::onError;
                BleRequest<ConfigResult> request = new BleRequest<>(1, url, data, listener, errorListener);
                request.setAuthCodeCreator(this.service.mAuthCodeCreator);
                // Maps response.data directly into ConfigResult; on failure sends ParseError and
                // returns null.
                request.setResponseDataParser((BleResponse response) -> {
                    ConfigResult configResult = null;
                    try {
                        configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                        ex.printStackTrace();
                        subscriber.onError(new ParseError(ex));
                    }
                    return configResult;
                });
                synchronized (this.service.allRequest) {
                    this.service.allRequest.put(this.key, request);
                }
                this.service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }

    /**
     * Subscription body for getElectricMachineParameter. It reads code 2 with no payload and maps
     * the reply payload into ElectricMachineParameter.
     */
    class GetElectricMachineParameterRequest implements Observable.OnSubscribe<ElectricMachineParameter> {
        final Rk4103ApiServiceImpl service;
        final String address;
        final String key;

        /**
         * str2 is the id and str the address, matching the write's constructor.
         */
        GetElectricMachineParameterRequest(String str2, String str) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = str;
            this.key = str2;
        }

        @Override
        public void call(Subscriber<? super ElectricMachineParameter> subscriber) {
            // Builds the target, the read frame (code 2, first argument 0, no payload) and both
            // listeners in one expression; there is no try around it, so an exception here leaves
            // call() directly.
            BleRequest<ElectricMachineParameter> request = new BleRequest<>(1, BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), FrameCodec.paramFrame(0, 2, null), (ElectricMachineParameter result) -> {
                subscriber.onNext(result);
                subscriber.onCompleted();
            }, subscriber::onError);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser((BleResponse response) -> {
                ElectricMachineParameter electricMachineParameter = null;
                try {
                    // The response bytes pass through FrameCodec.paramPayload before conversion, whereas the write path
                    // converts response.data directly.
                    electricMachineParameter = RkFieldConverter.bytes2entity(new ElectricMachineParameter(), FrameCodec.paramPayload(response.data));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                    ex.printStackTrace();
                    subscriber.onError(new ParseError(ex));
                }
                return electricMachineParameter;
            });
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, request);
            }
            this.service.mRequestQueue.add(request);
        }
    }

    /**
     * Subscription body that writes an RK4102ECUParameter; it matches the electric machine write
     * except for the second argument to FrameCodec.paramFrame, 22 instead of 2.
     */
    class SetECUParameterRequest implements Observable.OnSubscribe<ConfigResult> {
        final Rk4103ApiServiceImpl service;
        final String address;
        final RK4102ECUParameter ecuParameter;
        final String key;

        /**
         * Parameters are id, entity and address, in the same order as the electric machine write.
         */
        SetECUParameterRequest(String str2, RK4102ECUParameter rK4102ECUParameter, String str) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = str;
            this.ecuParameter = rK4102ECUParameter;
            this.key = str2;
        }

        @Override
        public void call(Subscriber<? super ConfigResult> subscriber) {
            try {
                String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Code 22 (0x16) with the serialized RK4102ECUParameter; serialization failures go
                // to the catch below.
                byte[] data = FrameCodec.paramFrame(1, 22, RkFieldConverter.entity2bytes(this.ecuParameter));
                p.b<ConfigResult> listener = (ConfigResult result) -> {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                };
                p.a errorListener = subscriber::onError;
                BleRequest<ConfigResult> request = new BleRequest<>(1, url, data, listener, errorListener);
                request.setAuthCodeCreator(this.service.mAuthCodeCreator);
                // As in the other writes, the acknowledgement is mapped from the whole response.
                request.setResponseDataParser((BleResponse response) -> {
                    ConfigResult configResult = null;
                    try {
                        configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                        ex.printStackTrace();
                        subscriber.onError(new ParseError(ex));
                    }
                    return configResult;
                });
                synchronized (this.service.allRequest) {
                    this.service.allRequest.put(this.key, request);
                }
                this.service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }

    /**
     * Subscription body for getECUParameter. It reads code 0x16 with no payload and maps the reply
     * payload into RK4102ECUParameter.
     */
    class GetECUParameterRequest implements Observable.OnSubscribe<RK4102ECUParameter> {
        final Rk4103ApiServiceImpl service;
        final String address;
        final String key;

        GetECUParameterRequest(String key, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.key = key;
        }

        @Override
        public void call(Subscriber<? super RK4102ECUParameter> subscriber) {
            try {
                String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Code 0x16 with a first argument of 0 and no payload. The write in SetCustParameterRequest passes 1 and a
                // payload, so the first argument separates a read from a write.
                byte[] params = FrameCodec.paramFrame(0, 0x16, null);
                p.b<RK4102ECUParameter> listener = response -> {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                };
                // Queue errors are forwarded to the subscriber as they are.
                p.a errorListener = error -> subscriber.onError(error);
                BleRequest<RK4102ECUParameter> request =
                        new BleRequest(1, url, params, listener, errorListener);
                request.setAuthCodeCreator(this.service.mAuthCodeCreator);
                // On a conversion failure the parser sends ParseError and returns null; success
                // returns the entity built from the paramPayload slice.
                ResponseDataParser parser = response -> {
                    RK4102ECUParameter parameter = null;
                    try {
                        parameter = RkFieldConverter.bytes2entity(new RK4102ECUParameter(), FrameCodec.paramPayload(response.data));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return parameter;
                };
                request.setResponseDataParser(parser);
                synchronized (this.service.allRequest) {
                    this.service.allRequest.put(key, request);
                }
                // Unlike most reads, this one is wrapped in a try, so build failures reach
                // onError.
                this.service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }

    /**
     * Subscription body for setCustParameter. It writes the serialized CustParameter with code
     * 0x17 and maps the acknowledgement into ConfigResult.
     */
    class SetCustParameterRequest implements Observable.OnSubscribe<ConfigResult> {
        final Rk4103ApiServiceImpl service;
        final String address;
        final CustParameter custParameter;
        final String key;

        SetCustParameterRequest(String key, CustParameter custParameter, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.custParameter = custParameter;
            this.key = key;
        }

        @Override
        public void call(Subscriber<? super ConfigResult> subscriber) {
            try {
                String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // 0x17 is 23, one above the ECU code 0x16; the payload is the RkFieldConverter
                // serialization of custParameter.
                byte[] params = FrameCodec.paramFrame(1, 0x17, RkFieldConverter.entity2bytes(this
                        .custParameter));
                // Emits the acknowledgement and completes.
                p.b<ConfigResult> successListener = response -> {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                };
                p.a errorListener = error -> subscriber.onError(error);
                BleRequest<ConfigResult> request =
                        new BleRequest(1, url, params, successListener, errorListener);
                request.setAuthCodeCreator(this.service.mAuthCodeCreator);
                ResponseDataParser parser = response -> {
                    ConfigResult result = null;
                    try {
                        // Unlike the reads in GetECUParameterRequest and GetCustParameterRequest, the response bytes go to the converter
                        // directly, without passing through FrameCodec.paramPayload.
                        result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }
                    return result;
                };
                request.setResponseDataParser(parser);
                synchronized (this.service.allRequest) {
                    this.service.allRequest.put(key, request);
                }
                this.service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }

        }
    }

    /**
     * Reads the CustParameter block back. It uses the same code 0x17 as the write in SetCustParameterRequest, but with
     * first argument 0 and no payload.
     */
    class GetCustParameterRequest implements Observable.OnSubscribe<CustParameter> {
        final Rk4103ApiServiceImpl service;
        final String address;
        final String key;

        GetCustParameterRequest(String key, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.key = key;
        }

        @Override
        public void call(Subscriber<? super CustParameter> subscriber) {
            try {
                String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // No payload; the reply carries the block that the parser below extracts with
                // FrameCodec.paramPayload.
                byte[] params = FrameCodec.paramFrame(0, 0x17, null);
                p.b<CustParameter> successListener = response -> {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                };
                p.a errorListener = error -> subscriber.onError(error);
                BleRequest<CustParameter> request =
                        new BleRequest(1, url, params, successListener, errorListener);
                request.setAuthCodeCreator(this.service.mAuthCodeCreator);
                // A ParseError is sent and null returned if the payload cannot be mapped into
                // CustParameter.
                ResponseDataParser parser = response -> {
                    CustParameter parameter = null;
                    try {
                        parameter = RkFieldConverter.bytes2entity(new CustParameter(), FrameCodec.paramPayload(response.data));
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }

                    return parameter;
                };
                request.setResponseDataParser(parser);
                synchronized (this.service.allRequest) {
                    this.service.allRequest.put(key, request);
                }
                this.service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }

        }
    }

    /**
     * Subscription body for setCallAndMsgParameter. It encodes the parameter with CallAndMsgCodec,
     * writes it with code 0x18, and maps the acknowledgement into ConfigResult.
     */
    class SetCallAndMsgParameterRequest implements Observable.OnSubscribe<ConfigResult> {
        final String address;
        final String key;
        final Rk4103ApiServiceImpl service;
        final CallAndMsgParameter callAndMsgParameter;

        /**
         * p_addr is the device address; the constructor order is again id, value, address.
         */
        SetCallAndMsgParameterRequest(String key, CallAndMsgParameter parameter, String p_addr) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = p_addr;
            this.callAndMsgParameter = parameter;
            this.key = key;
        }

        /**
         * The subscriber parameter is named call here and in the two classes that follow; it is
         * the same Rx subscriber the other classes call subscriber.
         */
        @Override
        public void call(Subscriber<? super ConfigResult> call)
        {
            try
            {
                String url = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Code 0x18 with a payload from CallAndMsgCodec.encode instead of
                // RkFieldConverter.entity2bytes; this is the only write here that uses that codec,
                // and its exceptions reach the catch below.
                byte[] body = FrameCodec.paramFrame(1, 0x18, CallAndMsgCodec.encode
                        (callAndMsgParameter));
                BleRequest<ConfigResult> request = new BleRequest<>(1, url,
                        body, (ConfigResult t) -> {
                    call.onNext(t);
                    call.onCompleted();
                }, call::onError);
                request.setAuthCodeCreator(service.mAuthCodeCreator);

                // The acknowledgement is mapped from respData.data directly into ConfigResult.
                request.setResponseDataParser(respData -> {
                    ConfigResult result = null;

                    try
                    {
                        result = RkFieldConverter.bytes2entity
                                (new ConfigResult(),
                                        respData.data);
                    }
                    catch (IllegalAccessException|RkFieldException|FieldConvertException e)
                    {
                        e.printStackTrace();
                        call.onError(new ParseError(e));
                    }

                    return result;
                });
                synchronized (service.allRequest)
                {
                    service.allRequest.put(key, request);
                }
                service.mRequestQueue.add(request);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                call.onError(e);
            }
        }
    }

    /**
     * Subscription body for clearToalMiles. It writes a fixed one-byte payload with code 0x19 and
     * maps the acknowledgement into ConfigResult.
     */
    class ClearToalMilesRequest implements Observable.OnSubscribe<ConfigResult>
    {
        final String address;
        final String key;
        final Rk4103ApiServiceImpl service;
        ClearToalMilesRequest(String key, String p_addr) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = p_addr;
            this.key = key;
        }

        @Override
        public void call(Subscriber<? super ConfigResult> call)
        {
            try
            {
                String url = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Code 0x19 with a fixed one-byte payload; the literal 01 is octal and equals 1.
                // No request in this class reads code 0x19 back.
                byte[] body = FrameCodec.paramFrame(1, 0x19, new byte[]{01});
                BleRequest<ConfigResult> request = new BleRequest<>(1, url,
                        body, (ConfigResult t) -> {
                    call.onNext(t);
                    call.onCompleted();
                }, call::onError);
                request.setAuthCodeCreator(service.mAuthCodeCreator);

                // Same acknowledgement parsing as the other writes: whole response, ParseError and
                // null on failure.
                request.setResponseDataParser(respData -> {
                    ConfigResult result = null;

                    try
                    {
                        result = RkFieldConverter.bytes2entity(new ConfigResult(),
                                        respData.data);
                    }
                    catch (IllegalAccessException|RkFieldException|FieldConvertException e)
                    {
                        e.printStackTrace();
                        call.onError(new ParseError(e));
                    }

                    return result;
                });
                synchronized (service.allRequest)
                {
                    service.allRequest.put(key, request);
                }
                service.mRequestQueue.add(request);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                call.onError(e);
            }
        }
    }

    /**
     * Subscription body for setMotorControllerParameter. The fully qualified names refer to the
     * same types imported at the top.
     */
    class SetMotorControllerParameterRequest implements Observable.OnSubscribe<com.garvatec.ble.toolbox.protocol.model.ConfigResult>
    {
        final String address;
        final String key;
        final com.garvatec.ble.toolbox.protocol.Rk4103ApiServiceImpl service;
        final com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter motorControllerParameter;

        /**
         * p_addr is the device address; motorControllerParameter is held by reference until call()
         * serializes it.
         */
        SetMotorControllerParameterRequest(String key, com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter motorControllerParameter, String p_addr) {

            this.service = Rk4103ApiServiceImpl.this;
            this.address = p_addr;
            this.motorControllerParameter = motorControllerParameter;
            this.key = key;

        }

        @Override
        public void call(Subscriber<? super ConfigResult> call)
        {
            try
            {
                String url = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Code 0x12 (18) with the serialized MotorControllerParameter.
                byte[] body = FrameCodec.paramFrame(1, 0x12, RkFieldConverter
                        .entity2bytes
                                (motorControllerParameter));
                BleRequest<ConfigResult> request = new BleRequest<>
                        (1, url, body,
                                t -> {
                            call.onNext(t);
                            call.onCompleted();
                        }, call::onError);

                request.setAuthCodeCreator(service.mAuthCodeCreator);

                // Maps the acknowledgement into ConfigResult; conversion failures become
                // ParseError.
                request.setResponseDataParser(respData -> {
                    com.garvatec.ble.toolbox.protocol.model.ConfigResult result = null;

                    try
                    {
                        result = RkFieldConverter.bytes2entity(new com.garvatec.ble.toolbox.protocol
                                        .model
                                        .ConfigResult(),
                                        respData.data);
                    }
                    catch (IllegalAccessException|RkFieldException|FieldConvertException e)
                    {
                        e.printStackTrace();
                        call.onError(new ParseError(e));
                    }

                    return result;
                });
                synchronized (service.allRequest)
                {
                    service.allRequest.put(key, request);
                }
                service.mRequestQueue.add(request);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                call.onError(e);
            }
        }
    }

    /**
     * Subscription body for getMotorControllerParameter. It reads code 0x12 with no payload and
     * maps the reply payload into MotorControllerParameter.
     */
    class GetMotorControllerParameterRequest implements Observable.OnSubscribe<MotorControllerParameter>
    {
        final String address;
        final String key;
        final Rk4103ApiServiceImpl service;
        GetMotorControllerParameterRequest(String key, String p_addr) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = p_addr;
            this.key = key;
        }

        @Override
        public void call(Subscriber<? super MotorControllerParameter> call)
        {
            String url = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Read frame: first argument 0 and code 0x12, matching the motor controller write.
            byte[] body = FrameCodec.paramFrame(0, 0x12, null);
            BleRequest<MotorControllerParameter> request = new BleRequest<>
                    (1, url, body,
                            t -> {
                        call.onNext(t);
                        call.onCompleted();
                    }, call::onError);

            request.setAuthCodeCreator(service.mAuthCodeCreator);

            // The payload slice from FrameCodec.paramPayload is what gets mapped; on failure the
            // parser sends ParseError and returns null.
            request.setResponseDataParser(respData -> {
                MotorControllerParameter result = null;

                try
                {
                    result = RkFieldConverter.bytes2entity(new MotorControllerParameter(),
                                    FrameCodec.paramPayload(respData.data));
                }
                catch (IllegalAccessException|RkFieldException|FieldConvertException e)
                {
                    e.printStackTrace();
                    call.onError(new ParseError(e));
                }

                return result;
            });
            synchronized (service.allRequest)
            {
                service.allRequest.put(key, request);
            }
            service.mRequestQueue.add(request);
        }
    }

    /**
     * Subscription body for setSpeedParameter. It writes the serialized SpeedParameter with code
     * 19 and reports through the SetSpeedParameter listener factories.
     */
    class SetSpeedParameterRequest implements Observable.OnSubscribe<ConfigResult> {
        final Rk4103ApiServiceImpl apiService;
        final String address;
        final SpeedParameter speedParameter;
        final String key;

        SetSpeedParameterRequest(String key, SpeedParameter param, String address) {
            this.apiService = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.speedParameter = param;
            this.key = key;
        }

        @Override
        public void call(Subscriber<? super ConfigResult> subscriber) {
            try {
                String url = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                //设置车速参数
                byte[] config = RkFieldConverter.entity2bytes(speedParameter);

                //封装请求数据结构
                byte[] frameData = FrameCodec.paramFrame(1, 19, config);

                // Both listeners come from factories bound to this subscriber, not from inline
                // lambdas as in most other writes.
                BleRequest<ConfigResult> request = new BleRequest<>(1, url, frameData,
                        SetSpeedParameterResponseListener.create(subscriber),
                        SetSpeedParameterErrorListener.create(subscriber));
                request.setAuthCodeCreator(apiService.mAuthCodeCreator);
                // The acknowledgement is mapped from the whole response into ConfigResult.
                request.setResponseDataParser(response -> {
                    ConfigResult configResult = null;
                    try {
                        configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }

                    return configResult;
                });

                synchronized (apiService.allRequest) {
                    apiService.allRequest.put(key, request);
                }
                apiService.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }

    /**
     * Subscription body for getSpeedParameter. It reads code 19 with no payload and maps the reply
     * payload into SpeedParameter.
     */
    class GetSpeedParameterRequest implements Observable.OnSubscribe<SpeedParameter> {
        final Rk4103ApiServiceImpl apiService;
        final String address;
        final String key;

        GetSpeedParameterRequest(String key, String address) {
            this.apiService = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.key = key;
        }

        @Override
        public void call(Subscriber<? super SpeedParameter> subscriber) {

            String url = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Read frame with first argument 0 and code 19 (0x13), matching the speed write.
            byte[] frameData = FrameCodec.paramFrame(0, 19, null);

            // Listeners come from the GetSpeedParameter factories, bound to this subscriber.
            BleRequest<SpeedParameter> request = new BleRequest<>(1, url, frameData,
                    GetSpeedParameterResponseListener.create(subscriber),
                    GetSpeedParameterErrorListener.create(subscriber));
            request.setAuthCodeCreator(apiService.mAuthCodeCreator);

            request.setResponseDataParser(response -> {
                SpeedParameter speedParameter = null;

                try {
                    // Unlike the write replies, the reply bytes pass through FrameCodec.paramPayload before being
                    // converted into SpeedParameter.
                    byte[] data = FrameCodec.paramPayload(response.data);
                    speedParameter = RkFieldConverter.bytes2entity(new SpeedParameter(), data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }

                return speedParameter;
            });
            synchronized (apiService.allRequest) {
                apiService.allRequest.put(key, request);
            }
            apiService.mRequestQueue.add(request);
        }
    }

    /**
     * Subscription body for setGearParameter. It writes the serialized GearParameter with code 14
     * and reports through factory listeners.
     */
    class SetGearParameterRequest implements Observable.OnSubscribe<ConfigResult> {
        final GearParameter gearParameter;
        final Rk4103ApiServiceImpl apiService;
        final String address;
        final String key;

        SetGearParameterRequest(String key, GearParameter param, String address) {
            this.apiService = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.gearParameter = param;
            this.key = key;
        }

        @Override
        public void call(Subscriber<? super ConfigResult> subscriber) {
            try {
                String url = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                //设置档位参数
                byte[] config = RkFieldConverter.entity2bytes(gearParameter);

                // Code 14 (0x0E) with the serialized gear parameters; the write form uses first
                // argument 1.
                byte[] frameData = FrameCodec.paramFrame(1, 14, config);

                // Success and error listeners are created by the SetGearParameter factories for
                // this subscriber.
                BleRequest<ConfigResult> request = new BleRequest<>(1, url, frameData,
                        SetGearParameterResponseListener.create(subscriber),
                        SetGearParameterErrorListener.create(subscriber));
                request.setAuthCodeCreator(apiService.mAuthCodeCreator);
                request.setResponseDataParser(response -> {
                    ConfigResult ret = null;
                    try {
                        ret = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                    }

                    return ret;
                });

                synchronized (apiService.allRequest) {
                    apiService.allRequest.put(key, request);
                }
                apiService.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }

    /**
     * Subscription body for getGearParameter. It reads code 14 with no payload and maps the reply
     * payload into GearParameter.
     */
    class GetGearParameterRequest implements Observable.OnSubscribe<GearParameter> {
        final Rk4103ApiServiceImpl service;
        final String address;
        final String key;

        GetGearParameterRequest(String key, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super GearParameter> subscriber) {
            final String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Read frame: first argument 0, code 14, no payload.
            byte[] data = FrameCodec.paramFrame(0, 14, null);
            // The success listener comes from a factory, while errors go straight to
            // subscriber::onError.
            BleRequest<GearParameter> request = new BleRequest<>(1, url, data,
                    GetGearParameterResponseListener.create(subscriber), subscriber::onError);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(responseData -> {
                GearParameter parameter;
                try {
                    // Unlike the write results, the response bytes pass through FrameCodec.paramPayload before mapping
                    // into the entity.
                    parameter = RkFieldConverter.bytes2entity(new GearParameter(), FrameCodec.paramPayload(responseData.data));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                    parameter = null;
                }
                return parameter;
            });
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, request);
            }
            this.service.mRequestQueue.add(request);
        }
    }

    /**
     * Subscription body for setTurboParameter. It writes the serialized TurboParameter and maps
     * the acknowledgement into ConfigResult.
     */
    class SetTurboParameterRequest implements Observable.OnSubscribe<ConfigResult> {
        final String address;
        final String key;
        final Rk4103ApiServiceImpl service;
        final TurboParameter turboParameter;

        SetTurboParameterRequest(String key, TurboParameter turboParameter, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.turboParameter = turboParameter;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super ConfigResult> subscriber) {
            try {
                String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Write command: first argument 1 with code 20, the same code the read in GetTurboParameterRequest uses
                // with first argument 0.
                byte[] data = FrameCodec.paramFrame(1, 20, RkFieldConverter.entity2bytes(this.turboParameter));
                // The inline success listener emits, then completes; errors are forwarded as they
                // are.
                BleRequest<ConfigResult> request = new BleRequest<>(1, url, data, configResult -> {
                    subscriber.onNext(configResult);
                    subscriber.onCompleted();
                }, subscriber::onError);
                request.setAuthCodeCreator(this.service.mAuthCodeCreator);
                request.setResponseDataParser(responseData -> {
                    ConfigResult result;
                    try {
                        // ConfigResult is mapped from the raw response bytes, without the FrameCodec.paramPayload step
                        // used by the read parsers.
                        result = RkFieldConverter.bytes2entity(new ConfigResult(), responseData.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                        result = null;
                    }
                    return result;
                });
                synchronized (this.service.allRequest) {
                    this.service.allRequest.put(this.key, request);
                }
                this.service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }

    /**
     * Subscription body for getTurboParameter, mapping the reply payload into TurboParameter.
     */
    class GetTurboParameterRequest implements Observable.OnSubscribe<TurboParameter> {
        final String address;
        final String key;
        final Rk4103ApiServiceImpl service;

        GetTurboParameterRequest(String key, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super TurboParameter> subscriber) {
            final String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Code 20 with first argument 0 and no payload selects the read counterpart of the write
            // in SetTurboParameterRequest.
            byte[] data = FrameCodec.paramFrame(0, 20, null);
            // Same inline listener pattern as the write, typed for TurboParameter.
            BleRequest<TurboParameter> request = new BleRequest<>(1, url, data, response -> {
                subscriber.onNext(response);
                subscriber.onCompleted();
            }, subscriber::onError);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(responseData -> {
                TurboParameter parameter;
                try {
                    // Response bytes are passed through FrameCodec.paramPayload before mapping, as in the gear read.
                    parameter = RkFieldConverter.bytes2entity(new TurboParameter(), FrameCodec.paramPayload(responseData.data));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                    parameter = null;
                }
                return parameter;
            });
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, request);
            }
            this.service.mRequestQueue.add(request);
        }
    }

    /**
     * Subscription body for setGatewayStatus. It writes code 21 with a payload built from the
     * gateway name and the open flag, and maps the acknowledgement into ConfigResult.
     */
    class SetGatewayControllerRequest implements Observable.OnSubscribe<ConfigResult> {
        final String address;
        /**
         * Holds the gatewayBT argument of setGatewayStatus.
         */
        final String imei;
        final String key;
        final boolean open;
        final Rk4103ApiServiceImpl service;

        /**
         * The argument order differs from the other constructors: the address comes second and the
         * gateway name last.
         */
        SetGatewayControllerRequest(String key, String address, boolean open, String imei) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.imei = imei;
            this.open = open;
            this.key = key;
        }

        @Override
        public void call(final Subscriber<? super ConfigResult> subscriber) {
            try {
                String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Code 21 with a payload from ParamUtils.getGpsStatusParamsBytes(imei, open); an
                // exception from that helper reaches the catch below.
                byte[] data = FrameCodec.paramFrame(1, 21, ParamUtils.getGpsStatusParamsBytes(this.imei, this.open));
                BleRequest<ConfigResult> request = new BleRequest<>(1, url, data, configResult -> {
                    subscriber.onNext(configResult);
                    subscriber.onCompleted();
                }, subscriber::onError);
                request.setAuthCodeCreator(this.service.mAuthCodeCreator);
                request.setResponseDataParser(responseData -> {
                    ConfigResult result;
                    try {
                        // Raw response bytes map straight into ConfigResult, with no FrameCodec.paramPayload step.
                        result = RkFieldConverter.bytes2entity(new ConfigResult(), responseData.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        subscriber.onError(new ParseError(e));
                        result = null;
                    }
                    return result;
                });
                synchronized (this.service.allRequest) {
                    this.service.allRequest.put(this.key, request);
                }
                this.service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }
        }
    }

    /**
     * Subscription body for getGatewayStatus. It reads code 21 with no payload and maps part of
     * the reply into GpsParameter.
     */
    class GetGatewayStatusRequest implements Observable.OnSubscribe<GpsParameter> {
        final Rk4103ApiServiceImpl service;
        final String address;
        final String key;

        GetGatewayStatusRequest(String key, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.key = key;
        }

        public void call(Subscriber<? super GpsParameter> subscriber) {
            try {
                String target = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
                // Read counterpart of the gateway write: code 21 with first argument 0.
                byte[] data = FrameCodec.paramFrame(0, 21, null);
                // Raw types with explicit casts to p.b and p.a; the success lambda casts the
                // parsed object to GpsParameter before emitting it.
                BleRequest request = new BleRequest(1, target, data, (p.b) response -> {
                    subscriber.onNext((GpsParameter) response);
                    subscriber.onCompleted();
                }, (p.a) error -> {
                    subscriber.onError(error);
                });
                request.setAuthCodeCreator(this.service.mAuthCodeCreator);
                request.setResponseDataParser((ResponseDataParser) response -> {
                    // Instead of FrameCodec.paramPayload, this parser slices the reply itself with
                    // Arrays.copyOfRange.
                    GpsParameter gpsParameter = null;

                    try {
                        // the first three bytes of the response are not part of the parameter block
                        gpsParameter = RkFieldConverter.bytes2entity(new GpsParameter(), Arrays.copyOfRange(response.data, 3, response.data.length));
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                        subscriber.onError(new ParseError(e1));
                    } catch (RkFieldException e1) {
                        e1.printStackTrace();
                        subscriber.onError(new ParseError(e1));
                    } catch (FieldConvertException e1) {
                        e1.printStackTrace();
                        subscriber.onError(new ParseError(e1));
                    }

                    // A reply of exactly 3 bytes gives an empty array to the converter; a shorter
                    // one makes copyOfRange throw a runtime exception, which is not one of the
                    // three caught types.
                    return gpsParameter;
                });
                synchronized (this.service.allRequest) {
                    this.service.allRequest.put(this.key, request);
                }

                this.service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }

        }
    }

    /**
     * Subscription body for requestUpgrade. It sends the serialized UpgradeFirmware as a
     * commandFrame with code 8 to SPIRIT_UEUPGRADE and maps the reply into UpgradeRequestResult.
     */
    class RemoteUpgradeRequest implements Observable.OnSubscribe<UpgradeRequestResult> {
        final Rk4103ApiServiceImpl service;
        final String address;
        final UpgradeFirmware upgradeFirmware;
        final String key;

        RemoteUpgradeRequest(String key, UpgradeFirmware upgradeFirmware, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.upgradeFirmware = upgradeFirmware;
            this.key = key;
        }

        public void call(Subscriber<? super UpgradeRequestResult> subscriber) {
            try {
                // The upgrade requests target SPIRIT_UEUPGRADE, except the raw data transfer,
                // which uses SPIRIT_UEUPGRADE_DATA.
                String target = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
                // commandFrame takes a code and a payload here, unlike the one-argument form used
                // for remote-control commands. The upgrade codes in this class are 8 (request), 1
                // (start), 3 (end) and 5 (file check).
                byte[] data = FrameCodec.commandFrame(8, RkFieldConverter.entity2bytes(this.upgradeFirmware));
                BleRequest request = new BleRequest(1, target, data, (p.b) response -> {
                    subscriber.onNext((UpgradeRequestResult) response);
                    subscriber.onCompleted();
                }, (p.a) error -> {
                    subscriber.onError(error);
                });
                // A 30000 retry policy, the same values as the fault read and six times the 5000
                // used for the other upgrade packets.
                request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0F));
                request.setAuthCodeCreator(this.service.mAuthCodeCreator);
                // The reply is mapped from the whole response into UpgradeRequestResult; a failure
                // sends ParseError and returns null.
                request.setResponseDataParser((ResponseDataParser) response -> {
                    UpgradeRequestResult upgradeRequestResult = null;

                    try {
                        upgradeRequestResult = RkFieldConverter.bytes2entity(new UpgradeRequestResult(), response.data);
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                        subscriber.onError(new ParseError(e1));
                    } catch (RkFieldException e1) {
                        e1.printStackTrace();
                        subscriber.onError(new ParseError(e1));
                    } catch (FieldConvertException e1) {
                        e1.printStackTrace();
                        subscriber.onError(new ParseError(e1));
                    }

                    return upgradeRequestResult;
                });
                synchronized (this.service.allRequest) {
                    this.service.allRequest.put(this.key, request);
                }

                this.service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }

        }
    }

    /**
     * Subscription body for startPackage. It sends the serialized UpgradeStartPackage with
     * commandFrame code 1 and maps the reply into UpgradeResult.
     */
    class StartPackageRequest implements Observable.OnSubscribe<UpgradeResult> {
        final Rk4103ApiServiceImpl service;
        final String address;
        final UpgradeStartPackage upgradeStartPackage;
        final String key;

        StartPackageRequest(String key, UpgradeStartPackage upgradeStartPackage, String address) {
            this.service = Rk4103ApiServiceImpl.this;
            this.address = address;
            this.upgradeStartPackage = upgradeStartPackage;
            this.key = key;
        }

        public void call(Subscriber<? super UpgradeResult> subscriber) {
            try {
                String target = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
                // Code 1 with the serialized start package; serialization failures reach the catch
                // below as raw exceptions.
                byte[] data = FrameCodec.commandFrame(1, RkFieldConverter.entity2bytes(this.upgradeStartPackage));
                // The success listener comes from UpgradeResultCallback.get for this subscriber;
                // errors are forwarded as they are.
                BleRequest request = new BleRequest(1, target, data, UpgradeResultCallback.get(subscriber), (p.a) error -> {
                    subscriber.onError(error);
                });
                // A 5000 retry policy, shared by the start, data, end and file-check packets.
                request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
                request.setAuthCodeCreator(this.service.mAuthCodeCreator);
                // The whole response is mapped into UpgradeResult, with ParseError and null on
                // failure.
                request.setResponseDataParser((ResponseDataParser) response -> {
                    UpgradeResult upgradeResult = null;

                    try {
                        upgradeResult = RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                        subscriber.onError(new ParseError(e1));
                    } catch (RkFieldException e1) {
                        e1.printStackTrace();
                        subscriber.onError(new ParseError(e1));
                    } catch (FieldConvertException e1) {
                        e1.printStackTrace();
                        subscriber.onError(new ParseError(e1));
                    }

                    return upgradeResult;
                });
                synchronized (this.service.allRequest) {
                    this.service.allRequest.put(this.key, request);
                }

                this.service.mRequestQueue.add(request);
            } catch (Exception e) {
                e.printStackTrace();
                subscriber.onError(e);
            }

        }
    }

    /**
     * Emits one UpgradeResult per subscription by queueing a write of the raw data bytes to the
     * upgrade-data characteristic. The bytes go out as given, with no FrameCodec.commandFrame framing.
     */
    class TransmitFrameDataRequest implements Observable.OnSubscribe<UpgradeResult> {
      final Rk4103ApiServiceImpl service;

      final String address;

      final byte[] data;

      final String key;

      /**
       * paramString2 is the request id and paramString1 the device address, in the same id-first,
       * address-last order as the other constructors.
       */
      TransmitFrameDataRequest(String paramString2, byte[] paramArrayOfbyte, String paramString1) {
        this.service = Rk4103ApiServiceImpl.this;
        this.address = paramString1;
        this.data = paramArrayOfbyte;
        this.key = paramString2;
      }

      public void call(Subscriber<? super UpgradeResult> subscriber) {
        try {
          // The only request in this class that uses SPIRIT_UEUPGRADE_DATA; the other upgrade
          // packets go to SPIRIT_UEUPGRADE.
          String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE_DATA);
          BleRequest request = new BleRequest<>(1, url, this.data, obj -> _lambda$call$0(subscriber, (UpgradeResult) obj), bleError -> subscriber.onError((Throwable) bleError));
          // Same 5000 policy as the other upgrade packets.
          request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
          request.setAuthCodeCreator(this.service.mAuthCodeCreator);
          request.setResponseDataParser(response -> _lambda$call$1(response));
          synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, request);
          } 
          this.service.mRequestQueue.add(request);
        } catch (Exception ex) {
          ex.printStackTrace();
          subscriber.onError(ex);
        } 
      }

      /**
       * Emits the result handed to the success listener, then completes.
       */
      void _lambda$call$0(Subscriber subscriber, UpgradeResult response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
      }

      Object _lambda$call$1(BleResponse response) {
        return null;
      }
    }

    /**
     * Emits one UpgradeResult after sending an UpgradeEndPackage, framed by FrameCodec.commandFrame with code 3, to the
     * upgrade characteristic.
     */
    class EndPackageRequest implements Observable.OnSubscribe<UpgradeResult> {
      final Rk4103ApiServiceImpl service;

      final String address;

      final UpgradeEndPackage upgradeEndPackage;

      final String key;

      /**
       * paramString2 is the id and paramString1 the address.
       */
      EndPackageRequest(String paramString2, UpgradeEndPackage paramUpgradeEndPackage, String paramString1) {
        this.service = Rk4103ApiServiceImpl.this;
        this.address = paramString1;
        this.upgradeEndPackage = paramUpgradeEndPackage;
        this.key = paramString2;
      }

      public void call(Subscriber<? super UpgradeResult> subscriber) {
        try {
          String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
          // Code 3 with the serialized UpgradeEndPackage.
          byte[] data = FrameCodec.commandFrame(3, RkFieldConverter.entity2bytes(this.upgradeEndPackage));
          BleRequest request = new BleRequest<>(1, url, data, response -> _lambda$call$0(subscriber, (UpgradeResult)response), error -> subscriber.onError((Throwable)error));
          // 5000 retry policy, as for the start packet.
          request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
          request.setAuthCodeCreator(this.service.mAuthCodeCreator);
          request.setResponseDataParser(response -> _lambda$call$1(subscriber, response));
          synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, request);
          } 
          this.service.mRequestQueue.add(request);
        } catch (Exception ex) {
          ex.printStackTrace();
          subscriber.onError(ex);
        } 
      }

      void _lambda$call$0(Subscriber subscriber, UpgradeResult response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
      }

      /**
       * Maps the whole response into UpgradeResult; on failure sends ParseError and returns null.
       */
      Object _lambda$call$1(Subscriber subscriber, BleResponse response) {
        UpgradeResult result;
        try {
          result = RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
          ex.printStackTrace();
          subscriber.onError(new ParseError(ex));
          result = null;
        } 
        return result;
      }
    }

    /**
     * Emits one UpgradeResult after sending an UpgradeFirmwareCheck framed with code 5. It uses the
     * same characteristic as EndPackageRequest, and only the frame code differs.
     */
    class RemoteUpgradeFileCheckRequest implements Observable.OnSubscribe<UpgradeResult> {
      final Rk4103ApiServiceImpl service;

      final String address;

      final UpgradeFirmwareCheck upgradeFirmwareCheck;

      final String key;

      /**
       * paramString2 is the id and paramString1 the address, following the same pattern as the end
       * package.
       */
      RemoteUpgradeFileCheckRequest(String paramString2, UpgradeFirmwareCheck paramUpgradeFirmwareCheck, String paramString1) {
        this.service = Rk4103ApiServiceImpl.this;
        this.address = paramString1;
        this.upgradeFirmwareCheck = paramUpgradeFirmwareCheck;
        this.key = paramString2;
      }

      public void call(Subscriber<? super UpgradeResult> subscriber) {
        try {
          String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
          // Code 5 with the serialized UpgradeFirmwareCheck; this frame code is the only
          // difference from the end packet.
          byte[] data = FrameCodec.commandFrame(5, RkFieldConverter.entity2bytes(this.upgradeFirmwareCheck));
          BleRequest request = new BleRequest<>(1, url, data, response -> _lambda$call$0(subscriber, (UpgradeResult)response), error -> subscriber.onError((Throwable)error));
          // 5000 retry policy, as for the other upgrade packets.
          request.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0F));
          request.setAuthCodeCreator(this.service.mAuthCodeCreator);
          request.setResponseDataParser(response -> _lambda$call$1(subscriber, response));
          synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, request);
          } 
          this.service.mRequestQueue.add(request);
        } catch (Exception ex) {
          ex.printStackTrace();
          subscriber.onError(ex);
        } 
      }

      void _lambda$call$0(Subscriber subscriber, UpgradeResult response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
      }

      /**
       * Same parsing as the end package: the whole response into UpgradeResult, or ParseError and
       * null.
       */
      Object _lambda$call$1(Subscriber subscriber, BleResponse response) {
        UpgradeResult result;
        try {
          result = RkFieldConverter.bytes2entity(new UpgradeResult(), response.data);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
          ex.printStackTrace();
          subscriber.onError(new ParseError(ex));
          result = null;
        } 
        return result;
      }
    }
}
