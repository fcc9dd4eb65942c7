/*
 * Binds a service and device id into an RxJava Func1 that casts each incoming value to String and
 * returns the service's unlockResult for that id and value.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Func1;

final class UnlockResultFunc implements Func1 {
    private final Rk4103ApiServiceImpl service;
    private final String deviceId;

    private UnlockResultFunc(Rk4103ApiServiceImpl service, String deviceId) {
        this.service = service;
        this.deviceId = deviceId;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl service, String deviceId) {
        return new UnlockResultFunc(service, deviceId);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, String deviceId) {
        return new UnlockResultFunc(service, deviceId);
    }

    @Override
    public Object call(Object o) {
        // A non-String input throws ClassCastException, while null is passed through to the
        // service.
        return service.unlockResult(deviceId, (String) o);
    }
}
