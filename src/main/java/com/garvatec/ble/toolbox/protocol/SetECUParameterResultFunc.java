/*
 * Stores a service, an RK4102ECUParameter and a device id as an RxJava Func1. It casts each
 * incoming value to String, passes it with both stored values to the service's
 * setECUParameterResult and returns that method's result.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;

import rx.functions.Func1;

final class SetECUParameterResultFunc implements Func1 {
    private final Rk4103ApiServiceImpl service;
    /**
     * Typed as RK4102ECUParameter and passed as the first argument of setECUParameterResult on
     * every call.
     */
    private final RK4102ECUParameter parameter;
    private final String deviceId;

    private SetECUParameterResultFunc(Rk4103ApiServiceImpl service, RK4102ECUParameter parameter, String deviceId) {
        this.service = service;
        this.parameter = parameter;
        this.deviceId = deviceId;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl service, RK4102ECUParameter parameter, String deviceId) {
        return new SetECUParameterResultFunc(service, parameter, deviceId);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, RK4102ECUParameter parameter, String deviceId) {
        return new SetECUParameterResultFunc(service, parameter, deviceId);
    }

    @Override
    public Object call(Object o) {
        return service.setECUParameterResult(parameter, deviceId, (String) o);
    }
}
