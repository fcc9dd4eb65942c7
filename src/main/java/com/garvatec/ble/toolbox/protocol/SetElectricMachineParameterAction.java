/*
 * Keeps a service and device id as an RxJava Action0; each call runs the service's
 * setElectricMachineParameterDone with the stored id.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class SetElectricMachineParameterAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String deviceId;

    private SetElectricMachineParameterAction(Rk4103ApiServiceImpl service, String deviceId) {
        this.service = service;
        this.deviceId = deviceId;
    }

    private static Action0 get$Lambda(Rk4103ApiServiceImpl service, String deviceId) {
        return new SetElectricMachineParameterAction(service, deviceId);
    }

    /**
     * Both arguments are stored as given without checks, so a null service shows up only as a
     * NullPointerException when call runs.
     */
    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String deviceId) {
        return new SetElectricMachineParameterAction(service, deviceId);
    }

    @Override
    public void call() {
        service.setElectricMachineParameterDone(deviceId);
    }
}
