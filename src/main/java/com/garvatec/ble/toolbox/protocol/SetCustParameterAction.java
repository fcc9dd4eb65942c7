/*
 * Turns a service and device id into an RxJava Action0 whose call forwards the id to the service's
 * setCustParameterDone.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class SetCustParameterAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String deviceId;

    private SetCustParameterAction(Rk4103ApiServiceImpl service, String deviceId) {
        this.service = service;
        this.deviceId = deviceId;
    }

    private static Action0 get$Lambda(Rk4103ApiServiceImpl service, String deviceId) {
        return new SetCustParameterAction(service, deviceId);
    }

    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String deviceId) {
        return new SetCustParameterAction(service, deviceId);
    }

    /**
     * Returns nothing, so any failure shows only as an exception thrown from the service method.
     */
    @Override
    public void call() {
        service.setCustParameterDone(deviceId);
    }
}
