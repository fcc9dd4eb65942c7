/*
 * Wraps device commands, parameter reads and writes, and firmware upgrade steps as single-result
 * RxJava 1 Observables, each backed by a request placed on one shared RequestQueue. A public call
 * first compares the queue's task count with RequestQueue.maxTaskCount and fails fast with
 * QueueBeFullError. Otherwise it builds a string key and returns
 * Observable.just(address).flatMap(...), so the request is built, given the current auth code
 * creator, queued and recorded in allRequest only when the Observable is subscribed. The request's
 * response listener emits the result and completes, its error listener emits a BleRequestError,
 * and both drop the key from allRequest. Unsubscribing runs a cancel method that cancels a request
 * with no delivered response and drops its key. allRequest is only read or written while
 * synchronized on itself.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.AuthCodeCreator;
import com.garvatec.ble.QueueBeFullError;
import com.garvatec.ble.RequestQueue;
import com.garvatec.ble.toolbox.BleRequest;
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

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicLong;

import rx.Observable;
import rx.Subscriber;

/**
 * One instance shares its queue, its auth code creator and its in-flight map across its
 * operations. The operation methods differ in the request class they build, the result type and
 * the extra argument they pass through, and getRemoteControllers also builds its key differently.
 */
public class Rk4102ApiServiceImpl implements Rk4102ApiService {

    // Requests in flight, keyed so that an unsubscribe can cancel its own request
    final HashMap<String, BleRequest<?>> allRequest = new HashMap<>();
    // Appended to the address-and-time keys, so two requests built in one millisecond differ
    private final AtomicLong requestSequence = new AtomicLong();
    /**
     * Set only by the constructor. Each request built here goes to its a(...) method, and each
     * public method compares its getTaskCount() value with RequestQueue.maxTaskCount before accepting new work.
     */
    RequestQueue mRequestQueue;
    /**
     * Starts null and is replaced through setAuthCodeCreator. The create methods read it when a
     * subscription builds a request, so a creator set after a public method returns but before
     * subscribing still reaches that request. Requests already built are not given the new creator
     * by this class.
     */
    AuthCodeCreator mAuthCodeCreator;

    /**
     * A null pRequestQueue is accepted here and only surfaces as a NullPointerException on the
     * first API call, when getTaskCount() is read.
     */
    public Rk4102ApiServiceImpl(RequestQueue pRequestQueue) {
        // Nothing in this class reassigns the field afterwards, so every capacity check and every
        // queued request of this instance uses this same queue.
        mRequestQueue = pRequestQueue;
    }

    /**
     * Locks the device at macAddress. The returned Observable is cold: each subscription queues a
     * TYPE_LOCK request, which emits one RemoteControlResult and then completes, or fails with
     * BleRequestError. A queue that is already over capacity gives QueueBeFullError instead.
     */
    @Override
    public Observable<RemoteControlResult> lock(String macAddress) {
        // The check runs once, when lock is called, not again when the returned Observable is
        // subscribed. It is a strict comparison, so a getTaskCount() value equal to RequestQueue.maxTaskCount still passes.
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            // Observable.error delivers the failure when the Observable is subscribed. No key is
            // made, no sequence number is taken and nothing is queued, so the caller can try again
            // by calling lock once the queue has drained.
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // The key joins the address, the current time in milliseconds and a sequence number, so
        // address "M" at time 123 with sequence 7 gives "M123#7". A null address is not rejected
        // and becomes "null123#7". The key is fixed here, so every subscription to the returned
        // Observable shares it, and a second subscription's put replaces the first one's entry.
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // Observable.just emits the address once, so flatMap subscribes to exactly one inner
        // Observable built by createLockObservable. doOnUnsubscribe sits outside flatMap, so
        // unsubscribing the returned chain, either early by the caller or after the terminal
        // event, reaches cancelLockRequest with this call's key.
        return Observable.just(macAddress)
                .flatMap(address -> createLockObservable(address, key))
                .doOnUnsubscribe(() -> cancelLockRequest(key));
    }

    /**
     * The OnSubscribe body runs once per subscription, always in the same order: build the two
     * listeners around this subscriber, build the request with them, attach the auth code creator,
     * queue the request, then record it in allRequest under key.
     */
    final Observable<RemoteControlResult> createLockObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(Subscriber<? super RemoteControlResult> subscriber) {
                // On a response it emits the value and completes before touching the map, so the
                // map lock is not held while downstream code runs. If the subscriber has already
                // unsubscribed, the response is dropped and the entry is left to
                // cancelLockRequest, which the unsubscribe hook runs.
                final BleRequest.OnResponseListener<RemoteControlResult> listener = new BleRequest.OnResponseListener<RemoteControlResult>() {
                    @Override
                    public void onResponse(RemoteControlResult response) {
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onNext(response);
                            subscriber.onCompleted();
                            // Completing the subscriber can end its subscription and so run
                            // cancelLockRequest before this block. In that case cancelLockRequest
                            // has already removed key, and HashMap.remove of an absent key changes
                            // nothing, so either order leaves the map in the same state.
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };
                // Turns the request's ErrorParams into a BleRequestError, which is the Throwable
                // that downstream onError receives. No onCompleted follows, and key is dropped as
                // it is in the response path.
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

                // RemoteControlRequest also serves unlock, find, openBox, powerOn and powerOff.
                // The TYPE_LOCK constant is what makes this request a lock, and all six of these
                // commands deliver a RemoteControlResult.
                RemoteControlRequest request = new RemoteControlRequest(macAddress, RemoteControlRequest.TYPE_LOCK, listener, errorListener);
                // The auth code creator comes from the shared service, so every request from it uses
                // the same creator: BasicBle asks the request for it on every (re)connect.
                request.setAuthCodeCreator(mAuthCodeCreator);
                // The request is queued before it is recorded. From the put onward, an unsubscribe
                // can find this request through key and cancel it.
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Called from lock's doOnUnsubscribe hook. It looks up key under the map lock. A missing entry
     * makes the call a no-op; the entry is missing when a listener has already removed it or when
     * the flatMap never subscribed the inner Observable.
     */
    final void cancelLockRequest(String key) {
        synchronized (allRequest) {
            BleRequest<?> request = allRequest.get(key);
            if (request != null) {
                // A request whose response was already delivered is not cancelled, only forgotten.
                // A request still waiting or running is cancelled first, and then its entry is
                // removed.
                if (!request.hasHadResponseDelivered()) {
                    request.cancel();
                }
                allRequest.remove(key);
            }
        }
    }

    /**
     * Same flow as lock, sending RemoteControlRequest.TYPE_UNLOCK.
     */
    @Override
    public Observable<RemoteControlResult> unlock(String macAddress) {
        // Example: with maxTaskCount 10, a task count of 11 returns the error Observable at once
        // and no TYPE_UNLOCK request is built. A count of 10 or less goes on to build the key.
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // Address "M", clock 1000 and a previous sequence value of 7 give "M1000#8". A second
        // unlock in the same millisecond gets "M1000#9", so the two in-flight entries stay apart
        // in allRequest.
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createUnlockObservable(address, key))
                .doOnUnsubscribe(() -> cancelUnlockRequest(key));
    }

    /**
     * The macAddress seen here is the value Observable.just emitted. It is exactly the string
     * passed to unlock, null included, and the request receives it unchanged.
     */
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

                // Built with TYPE_UNLOCK. The listeners above deliver its RemoteControlResult to
                // this subscriber only, because each subscription makes its own pair of listeners.
                RemoteControlRequest request = new RemoteControlRequest(macAddress, RemoteControlRequest.TYPE_UNLOCK, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * All cancel methods in this class read and write the same allRequest map, so this one would
     * cancel whatever request is stored under the key it is given. Unlock's hook passes the key
     * that was made in unlock.
     */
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
     * Queues a TYPE_FIND RemoteControlRequest per subscription. The capacity check happens at call
     * time, so an Observable obtained while the queue had room still queues its request later,
     * even if the queue has filled in between.
     */
    @Override
    public Observable<RemoteControlResult> find(String macAddress) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // The sequence number after the last '#' is distinct for each call on this instance. Two
        // keys built here therefore differ even when the address and the millisecond are the same,
        // whatever characters the address contains.
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createFindObservable(address, key))
                .doOnUnsubscribe(() -> cancelFindRequest(key));
    }

    /**
     * The OnSubscribe returns right after queueing and recording. The RemoteControlResult may
     * reach the subscriber later, from wherever the queue invokes the listener.
     */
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

                // TYPE_FIND selects the find command within RemoteControlRequest. The address,
                // listeners and auth code creator are supplied exactly as they are for lock.
                RemoteControlRequest request = new RemoteControlRequest(macAddress, RemoteControlRequest.TYPE_FIND, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * For a find whose response has already arrived, cancel() is skipped and only the entry is
     * removed. Otherwise the request is cancelled and then removed. Both steps run under the map
     * lock, so a listener cannot remove the same entry in between.
     */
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
     * Has the same cold, one-result shape as lock but uses TYPE_OPENBOX. An error from the request
     * reaches the subscriber as a BleRequestError carrying the request's ErrorParams.
     */
    @Override
    public Observable<RemoteControlResult> openBox(String macAddress) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createOpenBoxObservable(address, key))
                .doOnUnsubscribe(() -> cancelOpenBoxRequest(key));
    }

    /**
     * This builder does no capacity check of its own. The QueueBeFullError guard and the
     * unsubscribe-driven cancel are both added in openBox, so calling this method directly skips
     * them.
     */
    final Observable<RemoteControlResult> createOpenBoxObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<RemoteControlResult>() {
            @Override
            public void call(Subscriber<? super RemoteControlResult> subscriber) {
                final BleRequest.OnResponseListener<RemoteControlResult> listener = new BleRequest.OnResponseListener<RemoteControlResult>() {
                    @Override
                    public void onResponse(RemoteControlResult response) {
                        // Checked before emitting, so a response for a subscriber that has gone
                        // away produces no onNext or onCompleted. The map entry is then left for
                        // the cancel path to remove.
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

                // The same request object is both queued and stored. The map therefore holds the
                // reference the queue runs, and cancelOpenBoxRequest can cancel it directly.
                RemoteControlRequest request = new RemoteControlRequest(macAddress, RemoteControlRequest.TYPE_OPENBOX, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Runs when openBox's Observable is unsubscribed. If the subscription never reached the inner
     * OnSubscribe, nothing was stored under key and this method does nothing.
     */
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
     * Queues a TYPE_POWERON request when subscribed. An unsubscribe before the response arrives
     * cancels that request through cancelPowerOnRequest.
     */
    @Override
    public Observable<RemoteControlResult> powerOn(String macAddress) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // The key is fixed when powerOn is called, so the cancel hook and the listeners of this
        // call all use the same string. A new powerOn call gets a new key.
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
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
                        // Emission and removal sit inside the same isUnsubscribed branch. An entry
                        // still left after a response therefore means the subscriber had already
                        // gone when that response arrived.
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

                // TYPE_POWERON picks the command. The auth code creator is read from the field at
                // this point, after the listeners exist and before the request is queued.
                RemoteControlRequest request = new RemoteControlRequest(macAddress, RemoteControlRequest.TYPE_POWERON, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * hasHadResponseDelivered is read and cancel() is called while allRequest is locked. This
     * keeps the listeners' map removals from interleaving with this method, although the request
     * object itself is not locked by it.
     */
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
     * Queues a TYPE_POWEROFF request per subscription and emits its RemoteControlResult. A queue
     * over capacity at call time gives QueueBeFullError without building anything.
     */
    @Override
    public Observable<RemoteControlResult> powerOff(String macAddress) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // requestSequence.incrementAndGet is atomic, so powerOff calls made from two threads at
        // once still draw different sequence numbers for their keys.
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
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
                        // On error the subscriber gets onError with a BleRequestError. The entry
                        // for key is removed, so a later unsubscribe finds nothing to cancel.
                        if (!subscriber.isUnsubscribed()) {
                            subscriber.onError(new BleRequestError(errorParams));
                            synchronized (allRequest) {
                                allRequest.remove(key);
                            }
                        }

                    }
                };

                // Built with TYPE_POWEROFF, the last of the six commands in this class that go
                // through RemoteControlRequest.
                RemoteControlRequest request = new RemoteControlRequest(macAddress, RemoteControlRequest.TYPE_POWEROFF, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancel path for powerOff: look up the key, cancel the request if its response is
     * undelivered, then remove the entry. A second call with the same key finds no entry and does
     * nothing.
     */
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
     * Reads the vehicle status. A VehicleStatusRequest is queued per subscription, and its
     * VehicleStatus is emitted once before completion.
     */
    @Override
    public Observable<VehicleStatus> getVehicleStatus(String macAddress) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createGetVehicleStatusObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetVehicleStatusRequest(key));
    }

    final Observable<VehicleStatus> createGetVehicleStatusObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<VehicleStatus>() {
            @Override
            public void call(Subscriber<? super VehicleStatus> subscriber) {
                // Typed for VehicleStatus. Apart from the type and the request class, delivery and
                // map cleanup follow the same steps as the remote-control commands.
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

                // VehicleStatusRequest takes only the address and the two listeners. No extra
                // argument is passed for a status read.
                VehicleStatusRequest request = new VehicleStatusRequest(macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Called when the status Observable is unsubscribed. A status read that has already answered
     * is only removed from the map, not cancelled.
     */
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
     * Reads RK4102Fault data once per subscription through a GetFaultRequest. Errors arrive as
     * BleRequestError, and a queue over capacity at call time gives QueueBeFullError.
     */
    @Override
    public Observable<RK4102Fault> getFault(String macAddress) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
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
                        // A fault response for a subscriber that has already unsubscribed is
                        // dropped here rather than emitted.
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

                // GetFaultRequest is built from the address and the two listeners only, like the
                // other read requests in this class that take no argument.
                GetFaultRequest request = new GetFaultRequest(macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels an outstanding fault read and forgets its key. With no entry for key, it returns
     * without doing anything.
     */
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
     * and is not part of the key.
     */
    @Override
    public Observable<FirmwareVersion> getFirmwareVersion(String macAddress, int queryModule) {
        // Capacity is checked before queryModule is used, so a full queue fails the call whatever
        // module is asked for.
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // queryModule is captured by the lambda, so every subscription builds a request for the
        // same module value that was passed here.
        return Observable.just(macAddress)
                .flatMap(address -> createGetFirmwareVersionObservable(queryModule, address, key))
                .doOnUnsubscribe(() -> cancelGetFirmwareVersionRequest(key));
    }

    /**
     * queryModule comes first in this parameter list and goes first into
     * GetFirmwareVersionRequest, ahead of the address and the listeners.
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

                GetFirmwareVersionRequest request = new GetFirmwareVersionRequest(queryModule, macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels one firmware version read. Two reads of different modules started in the same
     * millisecond still have separate entries because their sequence numbers differ.
     */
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
     * Sends the RemoteController passed in and emits the device's ConfigResult once. The
     * RemoteController reference is held by the lambda until a subscription builds the request.
     */
    @Override
    public Observable<ConfigResult> syncRemoteController(String macAddress, RemoteController remoteController) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        // This code does not copy the object, so changes made to remoteController between this
        // call and the subscription are seen by the SyncRemoteControllerRequest built from it.
        return Observable.just(macAddress)
                .flatMap(address -> createSyncRemoteControllerObservable(remoteController, address, key))
                .doOnUnsubscribe(() -> cancelSyncRemoteControllerRequest(key));
    }

    /**
     * A null remoteController is not checked here and is handed to the request as it is.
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

                // The RemoteController comes first in the constructor call, followed by the
                // address and listeners. The other requests in this class that carry a value use
                // the same order.
                SyncRemoteControllerRequest request = new SyncRemoteControllerRequest(remoteController, macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels an unfinished sync and drops its key. If its ConfigResult has already been
     * delivered, only the map entry is removed.
     */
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
     * Passes maxSize to RemoteControllersRequest, but the Observable is typed RemoteController.
     * Its listener hands each response to onNext and then calls onCompleted at once.
     */
    @Override
    public Observable<RemoteController> getRemoteControllers(String macAddress, int maxSize) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // This key is built differently from the other operations: the literal prefix, the
        // address, the time and maxSize, with no sequence number. For example, address "M", time
        // 1000 and maxSize 5 give "getRemoteControllersM10005".
        String key = "getRemoteControllers" + macAddress + System.currentTimeMillis() + maxSize;
        return Observable.just(macAddress)
                .flatMap(address -> createGetRemoteControllersObservable(maxSize, address, key))
                .doOnUnsubscribe(() -> cancelGetRemoteControllersRequest(key));
    }

    /**
     * maxSize is an int passed through without a range check, so zero or a negative value reaches
     * RemoteControllersRequest unchanged.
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

                // RemoteControllersRequest gets maxSize first, then the address and the listeners.
                RemoteControllersRequest request = new RemoteControllersRequest(maxSize, macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Looks up the key built in getRemoteControllers. The listeners close over the same key
     * string, so the lookup and their removals refer to one entry.
     */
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
     * Sends the isRemainder flag and emits one ConfigResult. The flag is not part of the key.
     */
    @Override
    public Observable<ConfigResult> setRemainderRange(String macAddress, boolean isRemainder) {
        // A queue over capacity rejects the call before the flag is captured. Otherwise
        // isRemainder is held by the lambda and given to every request built on subscription.
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createSetRemainderRangeObservable(isRemainder, address, key))
                .doOnUnsubscribe(() -> cancelSetRemainderRangeRequest(key));
    }

    /**
     * The boolean goes to SetRemainderRangeRequest as its first argument. True and false take the
     * same path through this class.
     */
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

                SetRemainderRangeRequest request = new SetRemainderRangeRequest(isRemainder, macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels a remainder range write that has not been answered and forgets it. A write that has
     * already been answered is only forgotten.
     */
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
     * Reads back RemainderRangeStatus through GetRemainderRangeStatusRequest. This class keeps no
     * record of values written through setRemainderRange, so pairing a write with a read is up to
     * the caller.
     */
    @Override
    public Observable<RemainderRangeStatus> getRemainderRangeStatus(String macAddress) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createGetRemainderRangeStatusObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetRemainderRangeStatusRequest(key));
    }

    final Observable<RemainderRangeStatus> createGetRemainderRangeStatusObservable(String macAddress, String key) {
        return Observable.create(new Observable.OnSubscribe<RemainderRangeStatus>() {
            @Override
            public void call(Subscriber<? super RemainderRangeStatus> subscriber) {
                // Passes on the RemainderRangeStatus reference the request produced. This class
                // does not inspect or transform it.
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
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Same cancel sequence as the other reads, using the key built in getRemainderRangeStatus.
     */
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
     * Writes a BatteryParameter and emits the ConfigResult answer. Reading the value back is the
     * separate getBatteryParameter call.
     */
    @Override
    public Observable<ConfigResult> setBatteryParameter(String macAddress, BatteryParameter batteryParameter) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createSetBatteryParameterObservable(batteryParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetBatteryParameterRequest(key));
    }

    /**
     * The parameter object comes first, then the address and key. The other create methods that
     * carry a value use the same argument order.
     */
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

                // SetBatteryParameterRequest receives the BatteryParameter reference captured in
                // setBatteryParameter, with whatever contents it has at subscription.
                SetBatteryParameterRequest request = new SetBatteryParameterRequest(batteryParameter, macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels an unanswered battery write. Because cancel() is skipped once a response has been
     * delivered, unsubscribing after the ConfigResult arrives does not cancel the finished
     * request.
     */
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
     * Reads a BatteryParameter, the same model class the write method takes, and emits it once per
     * subscription.
     */
    @Override
    public Observable<BatteryParameter> getBatteryParameter(String macAddress) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createGetBatteryParameterObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetBatteryParameterRequest(key));
    }

    /**
     * Takes no input beyond the address. The OnSubscribe wires the listeners, builds
     * GetBatteryParameterRequest, queues it and records it.
     */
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
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancel path for getBatteryParameter. The entry can already be missing here if the response
     * or error listener removed it first.
     */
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
     * Writes an ElectricMachineParameter and emits the ConfigResult. The parameter reference is
     * held until a subscription builds the request.
     */
    @Override
    public Observable<ConfigResult> setElectricMachineParameter(String macAddress, ElectricMachineParameter electricMachineParameter) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createSetElectricMachineParameterObservable(electricMachineParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetElectricMachineParameterRequest(key));
    }

    /**
     * electricMachineParameter reaches SetElectricMachineParameterRequest without a null check.
     */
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
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels an electric machine write that is still pending. A write that has already been
     * answered is only removed from the map.
     */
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
     * Reads ElectricMachineParameter once per subscription. A second subscription queues a second
     * read.
     */
    @Override
    public Observable<ElectricMachineParameter> getElectricMachineParameter(String macAddress) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createGetElectricMachineParameterObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetElectricMachineParameterRequest(key));
    }

    /**
     * The listener pair and the request are new for every subscription. Only the key is shared
     * with the other subscriptions of the Observable returned by getElectricMachineParameter.
     */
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
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * The cancel and the removal share one synchronized block, so no listener can remove this key
     * between the lookup and the removal.
     */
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
     * Writes an RK4102ECUParameter. The result type is the shared ConfigResult, not the parameter
     * type.
     */
    @Override
    public Observable<ConfigResult> setECUParameter(String macAddress, RK4102ECUParameter ecuParameter) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createSetECUParameterObservable(ecuParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetECUParameterRequest(key));
    }

    /**
     * The OnSubscribe steps are the same as in createLockObservable: listeners, request, auth code
     * creator, queue, record.
     */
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

                SetECUParameterRequest request = new SetECUParameterRequest(ecuParameter, macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels an ECU write that is still pending or, once its response has been delivered, only
     * drops the key.
     */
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
     * Reads an RK4102ECUParameter, the same type that setECUParameter writes, and emits it once.
     */
    @Override
    public Observable<RK4102ECUParameter> getECUParameter(String macAddress) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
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

                // GetECUParameterRequest takes just the address and the listeners. Nothing from
                // setECUParameter is passed to it.
                GetECUParameterRequest request = new GetECUParameterRequest(macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Called from getECUParameter's unsubscribe hook. It has no effect when a listener has already
     * taken the key out of the map.
     */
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
     * Writes a CustParameter and emits the device's ConfigResult. A queue over capacity at call
     * time gives QueueBeFullError without building a request.
     */
    @Override
    public Observable<ConfigResult> setCustParameter(String macAddress, CustParameter custParameter) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createSetCustParameterObservable(custParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetCustParameterRequest(key));
    }

    /**
     * custParameter is captured as a reference and given to SetCustParameterRequest unchecked,
     * null included.
     */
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

                // The write request is queued first and then stored, so an unsubscribe that
                // happens after this point can cancel it by key.
                SetCustParameterRequest request = new SetCustParameterRequest(custParameter, macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels an unanswered cust parameter write, then forgets it.
     */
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
     * Reads a CustParameter through GetCustParameterRequest, queued once per subscription.
     */
    @Override
    public Observable<CustParameter> getCustParameter(String macAddress) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createGetCustParameterObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetCustParameterRequest(key));
    }

    /**
     * Errors from the read come through the error listener as BleRequestError. A successful read
     * ends with onNext followed by onCompleted.
     */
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
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancel path for getCustParameter. A read that has already been answered is not cancelled.
     */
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
     * Unlike the battery, electric machine, ECU, cust, motor controller, speed, gear and turbo
     * parameters, CallAndMsgParameter has only a write method in this class. The write emits a
     * ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setCallAndMsgParameter(String macAddress, CallAndMsgParameter callAndMsgParameter) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createSetCallAndMsgParameterObservable(callAndMsgParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetCallAndMsgParameterRequest(key));
    }

    /**
     * callAndMsgParameter is handed to SetCallAndMsgParameterRequest as captured, with no null or
     * content check here.
     */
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

                SetCallAndMsgParameterRequest request = new SetCallAndMsgParameterRequest(callAndMsgParameter, macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels a call and message write that is still pending and drops its key.
     */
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
     * Writes a MotorControllerParameter and emits the ConfigResult once per subscription.
     */
    @Override
    public Observable<ConfigResult> setMotorControllerParameter(String macAddress, MotorControllerParameter motorControllerParameter) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createSetMotorControllerParameterObservable(motorControllerParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetMotorControllerParameterRequest(key));
    }

    /**
     * Takes the parameter object ahead of the address and the key, matching the other setter
     * builders.
     */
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

                // SetMotorControllerParameterRequest gets the parameter, address and listeners.
                // The auth code creator is attached on the next line, before queueing.
                SetMotorControllerParameterRequest request = new SetMotorControllerParameterRequest(motorControllerParameter, macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels a pending motor controller write. An answered one is only removed from the map.
     */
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
     * Reads a MotorControllerParameter, the type that setMotorControllerParameter writes.
     */
    @Override
    public Observable<MotorControllerParameter> getMotorControllerParameter(String macAddress) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createGetMotorControllerParameterObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetMotorControllerParameterRequest(key));
    }

    /**
     * Each subscription builds its own GetMotorControllerParameterRequest. Two subscribers to one
     * returned Observable therefore cause two reads.
     */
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
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancel path for getMotorControllerParameter, run under the map lock.
     */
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
     * Writes a SpeedParameter and emits a ConfigResult. A queue over capacity at call time gives
     * QueueBeFullError.
     */
    @Override
    public Observable<ConfigResult> setSpeedParameter(String macAddress, SpeedParameter speedParameter) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createSetSpeedParameterObservable(speedParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetSpeedParameterRequest(key));
    }

    /**
     * speedParameter is captured by reference from setSpeedParameter and reaches the request as it
     * is at subscription.
     */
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
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels a speed write still waiting for its answer and forgets it.
     */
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
     * Reads a SpeedParameter once per subscription through GetSpeedParameterRequest.
     */
    @Override
    public Observable<SpeedParameter> getSpeedParameter(String macAddress) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createGetSpeedParameterObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetSpeedParameterRequest(key));
    }

    /**
     * The builder adds nothing to the request beyond the address, the listeners and the auth code
     * creator.
     */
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
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels an unanswered speed read. An answered one is only removed from the map.
     */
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
     * Writes a GearParameter and emits the ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setGearParameter(String macAddress, GearParameter gearParameter) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createSetGearParameterObservable(gearParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetGearParameterRequest(key));
    }

    /**
     * gearParameter goes to SetGearParameterRequest unchecked.
     */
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
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancel path for setGearParameter. It does nothing if the key is no longer in the map.
     */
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
     * Reads a GearParameter once per subscription.
     */
    @Override
    public Observable<GearParameter> getGearParameter(String macAddress) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createGetGearParameterObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetGearParameterRequest(key));
    }

    /**
     * Subscribing twice queues two GetGearParameterRequest objects. Each one answers to the
     * subscriber whose listeners it holds.
     */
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
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels a gear read still awaiting its response and drops its key.
     */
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
     * Writes a TurboParameter and emits the ConfigResult.
     */
    @Override
    public Observable<ConfigResult> setTurboParameter(String macAddress, TurboParameter turboParameter) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createSetTurboParameterObservable(turboParameter, address, key))
                .doOnUnsubscribe(() -> cancelSetTurboParameterRequest(key));
    }

    /**
     * turboParameter is passed through to SetTurboParameterRequest as captured, null included.
     */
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
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels a turbo write that has not been answered and forgets it.
     */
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
     * Reads a TurboParameter once per subscription.
     */
    @Override
    public Observable<TurboParameter> getTurboParameter(String macAddress) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createGetTurboParameterObservable(address, key))
                .doOnUnsubscribe(() -> cancelGetTurboParameterRequest(key));
    }

    /**
     * The same listener and record sequence as the other reads, typed for TurboParameter.
     */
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
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancel path for getTurboParameter.
     */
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
     * Sends isEnable and emits a ConfigResult. This class has no read-back method for the gateway
     * status.
     */
    @Override
    public Observable<ConfigResult> setGatewayStatus(String macAddress, boolean isEnable) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createSetGatewayStatusObservable(isEnable, address, key))
                .doOnUnsubscribe(() -> cancelSetGatewayStatusRequest(key));
    }

    /**
     * isEnable goes to SetGatewayStatusRequest as its first argument. True and false follow the
     * same path here.
     */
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

                SetGatewayStatusRequest request = new SetGatewayStatusRequest(isEnable, macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels a gateway status write that is still pending and drops its key.
     */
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
     * Sends the UpgradeFirmware description and emits one UpgradeRequestResult. This service keeps
     * no upgrade state, so any ordering between requestUpgrade, startPackage, transmitFrameData,
     * endPackage and checkUpgradeFileMD5 comes from how the caller chains their Observables.
     */
    @Override
    public Observable<UpgradeRequestResult> requestUpgrade(String macAddress, UpgradeFirmware upgradeFirmware) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createRequestUpgradeObservable(upgradeFirmware, address, key))
                .doOnUnsubscribe(() -> cancelRequestUpgradeRequest(key));
    }

    /**
     * upgradeFirmware is captured by reference and handed to UpgradeRequestPackageRequest when the
     * subscription happens.
     */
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

                UpgradeRequestPackageRequest request = new UpgradeRequestPackageRequest(upgradeFirmware, macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Unsubscribing from requestUpgrade before its answer cancels the request through this method.
     * After the answer, only the key goes.
     */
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
     * Sends an UpgradeStartPackage and emits one UpgradeResult. Nothing here checks that
     * requestUpgrade has succeeded first.
     */
    @Override
    public Observable<UpgradeResult> startPackage(String macAddress, UpgradeStartPackage upgradeStartPackage) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createStartPackageObservable(upgradeStartPackage, address, key))
                .doOnUnsubscribe(() -> cancelStartPackageRequest(key));
    }

    /**
     * upgradeStartPackage reaches UpgradeStartPackageRequest unchecked.
     */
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
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels a start package request that has not been answered.
     */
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
     * Sends one frame of upgrade data and emits one UpgradeResult. The capacity check runs per
     * call, so a caller that builds 50 frame Observables before subscribing any of them checks
     * capacity 50 times against the queue as it stands, before any frame is queued.
     */
    @Override
    public Observable<UpgradeResult> transmitFrameData(String macAddress, byte[] frameContentData) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        // The key uses the address, the time and the sequence number, and not the frame bytes.
        // Frames sent in the same millisecond are kept apart by their sequence numbers.
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createTransmitFrameDataObservable(frameContentData, address, key))
                .doOnUnsubscribe(() -> cancelTransmitFrameDataRequest(key));
    }

    /**
     * The frameContentData array reference goes to UpgradeTransmitFrameDataRequest and plays no
     * part in the key.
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

                // The array passed to transmitFrameData is handed over by reference. Changes made
                // to it before the subscription builds this request are included in what the
                // request receives.
                UpgradeTransmitFrameDataRequest request = new UpgradeTransmitFrameDataRequest(frameContentData, macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels a frame transfer that is still pending. A cancelled frame is not sent again by this
     * class.
     */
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
     * Sends an UpgradeEndPackage and emits one UpgradeResult. Whether earlier frames were sent is
     * not checked here.
     */
    @Override
    public Observable<UpgradeResult> endPackage(String macAddress, UpgradeEndPackage upgradeEndPackage) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createEndPackageObservable(upgradeEndPackage, address, key))
                .doOnUnsubscribe(() -> cancelEndPackageRequest(key));
    }

    /**
     * upgradeEndPackage is captured by reference and passed to UpgradeEndPackageRequest unchecked.
     */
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
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancels an end package request still awaiting its answer and drops its key.
     */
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
     * Sends an UpgradeFirmwareCheck and emits one UpgradeResult, which is the same result type as
     * the start, frame and end steps.
     */
    @Override
    public Observable<UpgradeResult> checkUpgradeFileMD5(String macAddress, UpgradeFirmwareCheck upgradeCheck) {
        if (mRequestQueue.getTaskCount() > RequestQueue.maxTaskCount) {
            return Observable.error(new QueueBeFullError("队列任务数已达上限"));
        }
        String key = macAddress + System.currentTimeMillis() + "#" + requestSequence.incrementAndGet();
        return Observable.just(macAddress)
                .flatMap(address -> createCheckUpgradeFileMD5Observable(upgradeCheck, address, key))
                .doOnUnsubscribe(() -> cancelCheckUpgradeFileMD5Request(key));
    }

    /**
     * upgradeCheck goes to UpgradeCheckUpgradeFilePackageRequest as captured, with no checks here.
     */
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

                UpgradeCheckUpgradeFilePackageRequest request = new UpgradeCheckUpgradeFilePackageRequest(upgradeCheck, macAddress, listener, errorListener);
                request.setAuthCodeCreator(mAuthCodeCreator);
                mRequestQueue.add(request);
                synchronized (allRequest) {
                    allRequest.put(key, request);
                }
            }
        });
    }

    /**
     * Cancel path for checkUpgradeFileMD5. An answered check is only removed from the map.
     */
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
     * Replaces the creator used by requests built from now on. A null argument is stored and later
     * passed to request.setAuthCodeCreator as null.
     */
    @Override
    public void setAuthCodeCreator(AuthCodeCreator pAuthCodeCreator) {
        // Requests that have already been built are not updated, because the create methods read
        // this field only at the moment a subscription builds a request.
        mAuthCodeCreator = pAuthCodeCreator;
    }
}
