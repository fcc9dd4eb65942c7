/*
 * Captures a service and device id in an RxJava Action0; running it calls the service's
 * getElectricMachineParameterDone with the stored id.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class GetElectricMachineParameterAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String deviceId;

    private GetElectricMachineParameterAction(Rk4103ApiServiceImpl service, String deviceId) {
        this.service = service;
        this.deviceId = deviceId;
    }

    private static Action0 get$Lambda(Rk4103ApiServiceImpl service, String deviceId) {
        return new GetElectricMachineParameterAction(service, deviceId);
    }

    /**
     * Each call builds a fresh instance holding the given references; nulls are stored without a
     * check, so a null service only fails when call runs.
     */
    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String deviceId) {
        return new GetElectricMachineParameterAction(service, deviceId);
    }

    @Override
    public void call() {
        service.getElectricMachineParameterDone(deviceId);
    }
}
