/*
 * Binds a service and device id into an RxJava Action0 whose call passes the stored id to the
 * service's getBatteryParameterDone.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class GetBatteryParameterAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String deviceId;

    private GetBatteryParameterAction(Rk4103ApiServiceImpl service, String deviceId) {
        this.service = service;
        this.deviceId = deviceId;
    }

    private static Action0 get$Lambda(Rk4103ApiServiceImpl service, String deviceId) {
        return new GetBatteryParameterAction(service, deviceId);
    }

    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String deviceId) {
        return new GetBatteryParameterAction(service, deviceId);
    }

    @Override
    public void call() {
        // Uses the id fixed at construction, so one instance always reports the same device.
        service.getBatteryParameterDone(deviceId);
    }
}
