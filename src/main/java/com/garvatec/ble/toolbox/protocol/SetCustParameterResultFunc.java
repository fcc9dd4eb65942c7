/*
 * Turns a service, a CustParameter and a device id into an RxJava Func1. Each input is cast to
 * String and passed after the stored parameter and id to the service's setCustParameterResult,
 * whose value is returned.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.CustParameter;

import rx.functions.Func1;

final class SetCustParameterResultFunc implements Func1 {
    private final Rk4103ApiServiceImpl service;
    private final CustParameter parameter;
    private final String deviceId;

    private SetCustParameterResultFunc(Rk4103ApiServiceImpl service, CustParameter parameter, String deviceId) {
        this.service = service;
        this.parameter = parameter;
        this.deviceId = deviceId;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl service, CustParameter parameter, String deviceId) {
        return new SetCustParameterResultFunc(service, parameter, deviceId);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, CustParameter parameter, String deviceId) {
        return new SetCustParameterResultFunc(service, parameter, deviceId);
    }

    @Override
    public Object call(Object o) {
        // The cast happens before the call, so a non-String input throws ClassCastException and
        // the service never runs.
        return service.setCustParameterResult(parameter, deviceId, (String) o);
    }
}
