/*
 * Binds a service and device id into an RxJava Func1 that maps each incoming value to the
 * service's getCustParameterResult for that device.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Func1;

final class GetCustParameterResultFunc implements Func1 {
    private final Rk4103ApiServiceImpl service;
    private final String deviceId;

    private GetCustParameterResultFunc(Rk4103ApiServiceImpl service, String deviceId) {
        this.service = service;
        this.deviceId = deviceId;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl service, String deviceId) {
        return new GetCustParameterResultFunc(service, deviceId);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, String deviceId) {
        return new GetCustParameterResultFunc(service, deviceId);
    }

    @Override
    public Object call(Object o) {
        // Argument order is the id first, then the value cast to String; a non-String input fails
        // with ClassCastException before the service is reached.
        return service.getCustParameterResult(deviceId, (String) o);
    }
}
