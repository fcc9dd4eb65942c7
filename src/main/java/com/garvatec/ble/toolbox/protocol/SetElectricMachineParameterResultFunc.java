/*
 * Keeps a service, an ElectricMachineParameter and a device id as an RxJava Func1. Every incoming
 * value is cast to String and handed, after the stored parameter and id, to the service's
 * setElectricMachineParameterResult, whose return is passed back.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;

import rx.functions.Func1;

final class SetElectricMachineParameterResultFunc implements Func1 {
    private final Rk4103ApiServiceImpl service;
    private final ElectricMachineParameter parameter;
    private final String deviceId;

    private SetElectricMachineParameterResultFunc(Rk4103ApiServiceImpl service, ElectricMachineParameter parameter, String deviceId) {
        this.service = service;
        this.parameter = parameter;
        this.deviceId = deviceId;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl service, ElectricMachineParameter parameter, String deviceId) {
        return new SetElectricMachineParameterResultFunc(service, parameter, deviceId);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, ElectricMachineParameter parameter, String deviceId) {
        return new SetElectricMachineParameterResultFunc(service, parameter, deviceId);
    }

    @Override
    public Object call(Object o) {
        // Because Func1 is used as a raw type, input and output are plain Object; a null input
        // passes the cast and reaches the service as null.
        return service.setElectricMachineParameterResult(parameter, deviceId, (String) o);
    }
}
