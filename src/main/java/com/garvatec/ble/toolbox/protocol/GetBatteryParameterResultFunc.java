/*
 * Binds a service and device id into an RxJava Func1 that hands each incoming value, with the
 * stored id, to the service's getBatteryParameterResult and returns what that method returns.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Func1;

final class GetBatteryParameterResultFunc implements Func1 {
    private final Rk4103ApiServiceImpl service;
    private final String deviceId;

    private GetBatteryParameterResultFunc(Rk4103ApiServiceImpl service, String deviceId) {
        this.service = service;
        this.deviceId = deviceId;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl service, String deviceId) {
        return new GetBatteryParameterResultFunc(service, deviceId);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, String deviceId) {
        return new GetBatteryParameterResultFunc(service, deviceId);
    }

    @Override
    public Object call(Object o) {
        // The input must be a String or null; any other type throws ClassCastException here.
        return service.getBatteryParameterResult(deviceId, (String) o);
    }
}
