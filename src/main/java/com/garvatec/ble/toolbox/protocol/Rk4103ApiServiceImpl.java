package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.QueueBeFullError;
import com.garvatec.ble.o;
import com.garvatec.ble.toolbox.BleRequest;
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

import java.util.HashMap;

import rx.Observable;

/**
 * Each call returns a lazy Observable that builds one BLE request per subscription. When that
 * subscription is unsubscribed, the request is cancelled if no response has been delivered yet,
 * and its entry is dropped from allRequest. Every method except the six remote-control commands
 * first checks mRequestQueue. Those methods fail fast with QueueBeFullError when the check does
 * not pass.
 */
public class Rk4103ApiServiceImpl implements Rk4103ApiService {

    /**
     * Requests keyed by their BleRequestId. HashMap is not thread-safe, so every access must hold
     * the lock on this map, as the unsubscribe hooks here do. Code in this class only ever removes
     * entries from it.
     */
    final HashMap<String, BleRequest<?>> allRequest = new HashMap<>();
    /**
     * Required. All methods except the remote-control commands call d() on it before building a
     * request, so a null queue fails with a NullPointerException on the first such call.
     */
    o mRequestQueue;
    /**
     * Null until setAuthCodeCreator is called.
     */
    AuthCodeCreator mAuthCodeCreator;

    /**
     * The queue is stored as given and shared by every Observable this instance hands out.
     */
    public Rk4103ApiServiceImpl(o requestQueue) {
        mRequestQueue = requestQueue;
    }

    /**
     * 锁车
     */
    @Override
    public Observable<RemoteControlResult> lock(String btName) {
        // The id is the device name followed by the current time in milliseconds, for example
        // "bike" at 1500 ms gives "bike1500". It is fixed when lock is called, not when the
        // Observable is subscribed. Subscribing the same Observable twice therefore builds two
        // requests that share one id and one map slot.
        String BleRequestId = btName + System.currentTimeMillis();
        // just plus flatMap delays building the request until subscription, so nothing is created
        // if the result is never subscribed. The remote-control commands make no queue-limit
        // check, so they are accepted whatever d() returns.
        return Observable.just(btName)
                .flatMap((name) -> Observable.create(new RemoteControlRequest(BleRequestId, RemoteControlRequest.CMD_LOCK, name)))
                .doOnUnsubscribe(() -> {
                    // Holding the lock makes lookup, cancel and removal one step for any other
                    // code that locks the same map. This hook runs on whichever thread
                    // unsubscribes.
                    synchronized (allRequest) {
                        // Nothing is found when no request was registered under this id or an
                        // earlier unsubscribe already removed it. In that case the hook does
                        // nothing.
                        BleRequest request = allRequest.get(BleRequestId);
                        if (request != null) {
                            // A request whose response was already delivered is left as it is;
                            // only a request still pending is cancelled.
                            if (!request.hasHadResponseDelivered()) {
                                request.cancel();
                            }
                            // The entry is removed whether or not the request was cancelled, so it
                            // does not outlive the subscription.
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
        // Same id scheme, deferred build and cleanup as lock; only the command constant differs.
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same id scheme, deferred build and cleanup as lock, with CMD_FIND.
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same id scheme, deferred build and cleanup as lock, with CMD_OPENBOX.
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same id scheme, deferred build and cleanup as lock, with CMD_POWERON.
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same id scheme, deferred build and cleanup as lock, with CMD_POWEROFF.
        String BleRequestId = btName + System.currentTimeMillis();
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
        // obtained while the check passed still runs later, even if d() has grown by then.
        int queueTaskCount = mRequestQueue.d();
        // The comparison is strict: a value equal to o.a still passes, and only a larger one is
        // rejected.
        if (queueTaskCount > o.a) {
            // The rejection comes back as an error Observable instead of being thrown. The caller
            // sees it in onError after subscribing, and no request is built or registered.
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // Same name-plus-milliseconds id as lock, taken at call time.
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same queue check, id scheme and cleanup as getVehicleStatus.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // deviceType is captured at call time and passed unchanged to every request built from
        // this Observable.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // deviceType is captured here just as in getFirmwareVersion.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // The request is built at subscription time with the remoteController reference given
        // here. Changes made to that object between this call and subscribing are what the request
        // receives.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same queue check as getVehicleStatus.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // The method-name prefix and the index are added to the id. This keeps ids for different
        // indexes of one device distinct even when they are requested within the same millisecond.
        // For example, "bike", 1500 ms and index 2 give "getRemoteControllersbike15002".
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
        // enable is a primitive, so the value at call time is what every request built from this
        // Observable carries.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same queue check, id scheme and cleanup as getVehicleStatus.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // batteryParameter is captured by reference, and the request is built only when
        // subscribed. Edits to the object made before subscribing reach the request. The other
        // setters that take a parameter object behave the same way.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same queue check, id scheme and cleanup as getVehicleStatus.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same queue check and cleanup as getVehicleStatus. The parameter object is captured by
        // reference, as in setBatteryParameter.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same as setBatteryParameter, with an RK4102ECUParameter.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same as setBatteryParameter, with a CustParameter.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same as setBatteryParameter, with a CallAndMsgParameter.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same queue check, id scheme and cleanup as getVehicleStatus. No arguments besides the
        // device name reach the request.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same as setBatteryParameter, with a MotorControllerParameter.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same as setBatteryParameter, with a SpeedParameter.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same as setBatteryParameter, with a GearParameter.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same as setBatteryParameter, with a TurboParameter.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // The id uses only btName, not gatewayBT, so calls for two gateways on one device in the
        // same millisecond share an id.
        String BleRequestId = btName + System.currentTimeMillis();
        // This constructor takes the device name second, then enabled, then gatewayBT. Keep that
        // order if the arguments change.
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
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Same queue check, id scheme and cleanup as getVehicleStatus. This class enforces no
        // order among requestUpgrade, startPackage, transmitFrameData, endPackage and
        // checkUpgradeFileMD5; each is an independent request.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        // Every frame passes the queue check on its own, so a long transfer can be cut off midway
        // by QueueBeFullError.
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
        // packageData is passed by reference when the request is built at subscription time.
        // Refilling the same array before subscribing changes what is sent.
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
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
        int queueTaskCount = mRequestQueue.d();
        if (queueTaskCount > o.a) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String BleRequestId = btName + System.currentTimeMillis();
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
     * Replaces any earlier creator; passing null clears it.
     */
    @Override
    public void setAuthCodeCreator(AuthCodeCreator creator) {
        this.mAuthCodeCreator = creator;
    }
}
