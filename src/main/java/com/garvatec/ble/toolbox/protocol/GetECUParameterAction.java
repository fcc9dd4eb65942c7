/*
 * Packs a service and device id into an RxJava Action0 whose call hands the id to the service's
 * getECUParameterDone.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class GetECUParameterAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String deviceId;

    private GetECUParameterAction(Rk4103ApiServiceImpl service, String deviceId) {
        this.service = service;
        this.deviceId = deviceId;
    }

    private static Action0 get$Lambda(Rk4103ApiServiceImpl service, String deviceId) {
        return new GetECUParameterAction(service, deviceId);
    }

    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String deviceId) {
        return new GetECUParameterAction(service, deviceId);
    }

    /**
     * Takes no input and returns nothing, so its only effect is whatever the service method does.
     */
    @Override
    public void call() {
        service.getECUParameterDone(deviceId);
    }
}
