/*
 * Builds one cold RxJava Observable per vehicle operation. Each subscription creates a fresh
 * TransparentAPI from the inherited mAuthCodeCreator and calls one of its operations with a
 * response listener, an error listener, the mac, a connection listener and fullTag. The connection
 * listener emits null, so every sequence may contain a null item besides the result. A response
 * first goes through checkAuthCodeError2 with fullTag, allRequest and mAuthCodeCreator. Only when
 * that returns false is checkErrorCode consulted, the result emitted and the subscriber completed,
 * while transport errors become a BleServerError with the BleError as cause.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.RequestQueue;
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
 * Left out of the build (pom.xml): the 410 operations as Rk410ApiServiceImpl first had them, over a
 * TransparentAPI / BleResponse2 / ErrorListener / BleServerError / KeyReply layer that is not in the
 * project. That layer never used the client's request queue and emitted null on connect ahead of
 * each result. Rk410ApiServiceImpl now queues every operation through its body
 * (Rk410ApiServiceImpl$N, the named helpers, its nested classes); these methods are kept as they were.
 */
abstract class Rk410ApiServiceImplTransparentAPI extends Rk410ApiServiceImpl {
    /**
     * Nothing reaches the device until subscription, and each subscription runs the whole lock
     * exchange again, so subscribing twice sends the command twice.
     */
    Observable<RemoteControlResult> createLockObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                // Built per subscription from the service's mAuthCodeCreator, so two subscribers
                // never share one TransparentAPI or its reply state.
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                // Typed on Void, so response can only be null; the outcome of the command is read
                // from keyReply alone.
                api.lock(new BleResponse2.Listener<Void>() {
                    @Override
                    public void onResponse(Void response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        // A true result ends this callback without onNext or onCompleted. The call
                        // is handed the subscriber, this listener's request reference, fullTag,
                        // allRequest and mAuthCodeCreator, and this code itself emits nothing for
                        // that case.
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            // The key commands check keyReply here; the parameter, status and
                            // upgrade operations check the typed response instead.
                            if (api.checkErrorCode(keyReply, subscriber)) {
                                RemoteControlResult result = new RemoteControlResult();
                                // A null keyReply that still passes checkErrorCode yields a result
                                // that keeps whatever field values RemoteControlResult starts
                                // with.
                                if (keyReply != null) {
                                    // Lock and Batter are copied as they stand, with no
                                    // conversion, into locked and battery.
                                    result.locked = keyReply.Lock;
                                    result.battery = keyReply.Batter;
                                }
                                // The only non-null item this method ever emits.
                                subscriber.onNext(result);
                            } else {
                                // The failure carries only a fixed text and no cause, so the
                                // rejected keyReply is not available to the subscriber.
                                subscriber.onError(new BleServerError().setMessage("wrong reply"));
                            }
                            subscriber.onCompleted();
                        }
                    }
                }, new ErrorListener() {
                    @Override
                    public void onErrorResponse(BleError error) {
                        // The BleError becomes the cause of the BleServerError, which keeps the
                        // transport detail for the subscriber.
                        subscriber.onError(new BleServerError().setCause(error).setMessage("unlock err"));
                    }
                }, mac, new TransparentAPI.ConnectionListener() {
                    @Override
                    public void onConnected() {
                        // Fires when the link is up and pushes null into the stream; subscribers
                        // have to skip null items and wait for the result.
                        subscriber.onNext(null);
                    }
                }, fullTag);

            }
        });
    }

    /**
     * Same exchange as the lock observable but through api.unlock, including the check on keyReply
     * and the copy of Lock and Batter.
     */
    Observable<RemoteControlResult> createUnlockObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(final Subscriber<? super RemoteControlResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                api.unlock(new BleResponse2.Listener<Void>() {
                    @Override
                    public void onResponse(Void response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(keyReply, subscriber)) {
                                RemoteControlResult result = new RemoteControlResult();
                                if (keyReply != null) {
                                    result.locked = keyReply.Lock;
                                    result.battery = keyReply.Batter;
                                }
                                // Emitted even when keyReply is null, as long as checkErrorCode
                                // accepted it.
                                subscriber.onNext(result);
                            } else {
                                subscriber.onError(new BleServerError().setMessage("wrong reply"));
                            }
                            // Completion follows the result in the same callback, so a successful
                            // sequence is the connect null, one result, then completion.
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
                        // The connect null arrives before any reply is judged, so seeing a null
                        // item does not mean the unlock succeeded.
                        subscriber.onNext(null);
                    }
                }, fullTag);

            }
        });
    }

    /**
     * Runs api.find with the same listener shape as lock and unlock; the result reports the Lock
     * and Batter values carried by the reply to the find command.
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
                                // As for the other key commands, this emits a RemoteControlResult,
                                // not a find-specific type.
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
                        // The find err text sets this transport failure apart from the other key
                        // commands' errors; the BleError cause holds the detail.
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
     * Runs api.openBox; apart from the call and the error text, it matches the find observable
     * step for step.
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
                                // Even for the box command, the result reports locked and battery
                                // taken from keyReply; no box state is read here.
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
                        // The text open box err is the only per-operation detail on this error;
                        // the rest is in the BleError cause.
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
     * Unlike the key commands, the read operations take their data from the listener's typed
     * response, and keyReply is never read.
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
                            // On a false check no item is emitted, but the next line still
                            // completes. Unless checkErrorCode itself signals the subscriber it
                            // receives, the subscriber then sees only the connect null and
                            // completion.
                            if (api.checkErrorCode(response, subscriber)) {
                                // The VehicleStatusProtocol reply is wrapped in a new
                                // VehicleStatus rather than emitted as it arrives.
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
     * Reads the fault list the same way vehicle status is read: the FaultProtocol reply is
     * checked, then wrapped.
     */
    Observable<Fault> createGetFaultObservable(String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<Fault>() {
            @Override
            public void call(final Subscriber<? super Fault> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                // The KeyReply parameter of this listener uses the imported type, the same class
                // the other listeners spell out in full.
                api.getFaultList(new BleResponse2.Listener<Fault.FaultProtocol>() {
                    @Override
                    public void onResponse(Fault.FaultProtocol response, KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                // One Fault object is emitted for the whole reply, not one item
                                // per fault.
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
     * deviceId is captured when the Observable is created, and every subscription passes it to
     * getFirmwareVersion ahead of the listener.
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
                                // The VersionProtocol reply is wrapped in a FirmwareVersion;
                                // nothing from keyReply is added.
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
     * remoteController is captured by reference, so changes made to that object before subscribing
     * are what syncRemoteController receives.
     */
    Observable<ConfigResult> createSyncRemoteControllerObservable(RemoteController remoteController, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<ConfigResult>() {
            @Override
            public void call(final Subscriber<? super ConfigResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                // Write operations listen for a KeyReply as the typed response, so onResponse gets
                // two KeyReply values; only the first is checked and used.
                api.syncRemoteController(remoteController, new BleResponse2.Listener<KeyReply>() {
                    @Override
                    public void onResponse(KeyReply response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                // The acknowledgement is turned into a ConfigResult;
                                // remoteController itself is not emitted back.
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
     * amount is passed to getRemoteControllersWithIndex as given, with no range check in this
     * method.
     */
    Observable<RemoteController> createGetRemoteControllersObservable(int amount, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<RemoteController>() {
            @Override
            public void call(final Subscriber<? super RemoteController> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                // The typed response is already a RemoteController, so no wrapper is built before
                // emitting.
                api.getRemoteControllersWithIndex(amount, new BleResponse2.Listener<RemoteController>() {
                    @Override
                    public void onResponse(RemoteController response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                subscriber.onNext(response);
                            }
                            // Completion follows every response, so when amount is above one the
                            // sequence has already ended by the time a second controller could
                            // arrive.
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
     * enable is captured at creation, so every subscription to this Observable sends the same
     * choice.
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
                                // The ConfigResult is built from the reply only and carries no
                                // copy of enable; callers that need to know what was applied must
                                // keep that value themselves.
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
     * Pairs with the remainder range setter above, but shares no state with it; reading back after
     * a set takes a separate subscription.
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
                                // Passed through unchanged, because the listener already yields a
                                // RemainderRangeStatus.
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
     * Opens the parameter set/get pairs. Every setter here follows this shape: the parameter is
     * captured, the KeyReply response is checked, and a ConfigResult is emitted.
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
                        // For the battery, electric machine, ECU, motor controller, speed, gear
                        // and turbo operations, the error message equals the TransparentAPI method
                        // name, so a logged message maps straight to the failed call.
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
     * Every parameter getter follows this shape: no argument beyond mac and fullTag, and the typed
     * reply is emitted without wrapping.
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
                            // Completion happens here whether or not checkErrorCode accepted the
                            // reply; this code adds no error for a rejected reply.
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
     * parameter is read at subscription, not at creation, so holding this Observable and
     * subscribing again resends the object's current field values.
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
                                // Only the acknowledgement is emitted; to see the stored values,
                                // subscribe to the matching getter below.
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
     * Electric machine read; the ElectricMachineParameter from the listener is what the subscriber
     * receives.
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
                                // Each subscription issues a new read through a new
                                // TransparentAPI, so a previous result is never replayed.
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
     * ECU parameters are written like the others; the restart observable at the end of this class
     * is a separate operation and is not started from here.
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
                                // The ConfigResult reflects the write acknowledgement only, built
                                // from response.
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
     * ECU parameter read, with the same shape as the other getters.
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
                                // ECUParameter is emitted directly; keyReply, though delivered,
                                // plays no part.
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
     * Same write shape; a null parameter is passed on to setMotorControllerParameter, since this
     * method does no null check.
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
                                // Wrapping uses the response KeyReply, as in every setter of this
                                // class.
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
     * Motor controller read; the typed reply is emitted as delivered.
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
                            // Completion comes right after the single possible item, as in every
                            // other operation here.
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
     * Speed parameter write; the result type is ConfigResult, not SpeedParameter, so the stored
     * values have to be read back with the getter below.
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
                                // A rejected acknowledgement emits nothing here, leaving only the
                                // connect null before completion.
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
     * Speed parameter read over TransparentAPI, as opposed to the queued GetSpeedParameterRequest,
     * which parses the reply itself.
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
                                // The SpeedParameter comes from the listener already built, so no
                                // conversion happens in this method.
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
     * parameter feeds setGearParameter at subscription time; two Observables sharing one
     * GearParameter each send whatever the object holds when subscribed.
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
                                // Gear write acknowledgement wrapped in ConfigResult.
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
     * Gear parameter read with the common getter shape.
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
                                // GearParameter is emitted unchanged.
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
     * Turbo parameter write; parameter is captured by reference like the other setters' arguments.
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
                                // Turbo write acknowledgement wrapped in ConfigResult.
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
     * Turbo parameter read over TransparentAPI, separate from the queued GetTurboParameterRequest.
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
                                // TurboParameter is emitted as the listener delivers it.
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
     * on is captured and passed to switchGateway, so each subscription sends the same state.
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
                        // The message is setGatewayStatus while the call is switchGateway, so
                        // searching logs for the call name will not find this error.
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
     * The first upgrade step; its RequestUpgradeFirmware reply becomes an UpgradeRequestResult,
     * while the later steps all emit UpgradeResult.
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
                                // upgradeFirmware is not echoed back; only the device's reply,
                                // wrapped, reaches the subscriber.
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
     * Each upgrade step builds its own TransparentAPI, so nothing here carries progress from one
     * step to the next; the caller has to subscribe to the steps in sequence and pass any needed
     * data itself.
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
                                // The StartPackage reply is folded into an UpgradeResult.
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
     * frameData is captured, not copied, so writing into the array before subscription changes
     * what transmitFrameData receives; a fresh array per call keeps frames apart.
     */
    Observable<UpgradeResult> createTransmitFrameDataObservable(byte[] frameData, String mac, String fullTag) {
        return Observable.create(new Observable.OnSubscribe<UpgradeResult>() {
            @Override
            public void call(final Subscriber<? super UpgradeResult> subscriber) {
                final TransparentAPI api = new TransparentAPI(mAuthCodeCreator);
                // Listener typed on FrameData, the reply type for one transmitted frame.
                api.transmitFrameData(frameData, new BleResponse2.Listener<FrameData>() {
                    @Override
                    public void onResponse(FrameData response, com.garvatec.ble.toolbox.protocol.pojo.KeyReply keyReply) {
                        if (!api.checkAuthCodeError2(subscriber, this.requestReference::get, fullTag, allRequest, mAuthCodeCreator)) {
                            if (api.checkErrorCode(response, subscriber)) {
                                // Each frame yields its own UpgradeResult, so one Observable is
                                // needed per frame.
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
     * Closes the transfer with endPackage; the UpgradeEndPackage argument is captured like the
     * other step arguments.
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
                                // The EndPackage reply is folded into an UpgradeResult, the same
                                // type as the start and frame steps.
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
     * The FirmwareCheck reply is the fourth reply type wrapped into UpgradeResult, after
     * StartPackage, FrameData and EndPackage.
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
                                // A wrapped FirmwareCheck is emitted only after both the auth-code
                                // check and checkErrorCode pass.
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
     * Takes nothing besides mac and fullTag; the acknowledgement becomes a ConfigResult, as with
     * the parameter writes.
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
                                // This emits the restart command's acknowledgement only, not any
                                // state of the unit after restarting.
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
                        // Restart also emits the connect null, so a subscriber that takes the
                        // first item as the result acts before the restart is acknowledged.
                        subscriber.onNext(null);
                    }
                }, fullTag);
            }
        });
    }
}
