/*
 * Holds a service, a BatteryParameter and a device id as an RxJava Func1. Each incoming value is
 * cast to String and passed, with both stored values, to the service's setBatteryParameterResult,
 * whose return becomes the result.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;

import rx.functions.Func1;

final class SetBatteryParameterResultFunc implements Func1 {
    private final Rk4103ApiServiceImpl service;
    private final BatteryParameter parameter;
    private final String deviceId;

    private SetBatteryParameterResultFunc(Rk4103ApiServiceImpl service, BatteryParameter parameter, String deviceId) {
        this.service = service;
        this.parameter = parameter;
        this.deviceId = deviceId;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl service, BatteryParameter parameter, String deviceId) {
        return new SetBatteryParameterResultFunc(service, parameter, deviceId);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, BatteryParameter parameter, String deviceId) {
        return new SetBatteryParameterResultFunc(service, parameter, deviceId);
    }

    @Override
    public Object call(Object o) {
        // The argument order differs from the get variants: the parameter object comes first, then
        // the id, then the input.
        return service.setBatteryParameterResult(parameter, deviceId, (String) o);
    }
}
