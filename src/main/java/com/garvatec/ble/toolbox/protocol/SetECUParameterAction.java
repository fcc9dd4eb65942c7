/*
 * Stores a service and device id as an RxJava Action0 whose call invokes the service's
 * setECUParameterDone with that id.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class SetECUParameterAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String deviceId;

    private SetECUParameterAction(Rk4103ApiServiceImpl service, String deviceId) {
        this.service = service;
        this.deviceId = deviceId;
    }

    private static Action0 get$Lambda(Rk4103ApiServiceImpl service, String deviceId) {
        return new SetECUParameterAction(service, deviceId);
    }

    /**
     * Every call returns a new instance rather than a shared one, holding exactly the two
     * references given.
     */
    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String deviceId) {
        return new SetECUParameterAction(service, deviceId);
    }

    @Override
    public void call() {
        service.setECUParameterDone(deviceId);
    }
}
