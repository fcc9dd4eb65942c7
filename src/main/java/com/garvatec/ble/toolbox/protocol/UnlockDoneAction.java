/*
 * Binds a service and device id into an RxJava Action0 whose call passes the id to the service's
 * unlockDone.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class UnlockDoneAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String deviceId;

    private UnlockDoneAction(Rk4103ApiServiceImpl service, String deviceId) {
        this.service = service;
        this.deviceId = deviceId;
    }

    private static Action0 get$Lambda(Rk4103ApiServiceImpl service, String deviceId) {
        return new UnlockDoneAction(service, deviceId);
    }

    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String deviceId) {
        return new UnlockDoneAction(service, deviceId);
    }

    @Override
    public void call() {
        // The id was fixed when the factory built this object, so repeated calls always name the
        // same device.
        service.unlockDone(deviceId);
    }
}
