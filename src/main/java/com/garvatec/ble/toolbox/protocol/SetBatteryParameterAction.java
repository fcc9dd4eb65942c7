/*
 * Holds a service and device id as an RxJava Action0 whose call passes the id to the service's
 * setBatteryParameterDone.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class SetBatteryParameterAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String deviceId;

    private SetBatteryParameterAction(Rk4103ApiServiceImpl service, String deviceId) {
        this.service = service;
        this.deviceId = deviceId;
    }

    private static Action0 get$Lambda(Rk4103ApiServiceImpl service, String deviceId) {
        return new SetBatteryParameterAction(service, deviceId);
    }

    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String deviceId) {
        return new SetBatteryParameterAction(service, deviceId);
    }

    @Override
    public void call() {
        // Unlike SetBatteryParameterResultFunc, no BatteryParameter is kept here; only the device
        // id reaches the service.
        service.setBatteryParameterDone(deviceId);
    }
}
