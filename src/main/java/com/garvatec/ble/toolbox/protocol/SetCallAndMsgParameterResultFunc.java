/*
 * Wraps a service, a CallAndMsgParameter and a device id in an RxJava Func1. Each incoming value
 * is cast to String and fed, with the stored parameter and id, into the service's
 * setCallAndMsgParameterResult, and its result is returned.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;

import rx.functions.Func1;

final class SetCallAndMsgParameterResultFunc implements Func1 {
    private final Rk4103ApiServiceImpl service;
    /**
     * The same parameter object is held by reference and reused on every call, so changes made to
     * it elsewhere after construction are seen here.
     */
    private final CallAndMsgParameter parameter;
    private final String deviceId;

    private SetCallAndMsgParameterResultFunc(Rk4103ApiServiceImpl service, CallAndMsgParameter parameter, String deviceId) {
        this.service = service;
        this.parameter = parameter;
        this.deviceId = deviceId;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl service, CallAndMsgParameter parameter, String deviceId) {
        return new SetCallAndMsgParameterResultFunc(service, parameter, deviceId);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, CallAndMsgParameter parameter, String deviceId) {
        return new SetCallAndMsgParameterResultFunc(service, parameter, deviceId);
    }

    @Override
    public Object call(Object o) {
        return service.setCallAndMsgParameterResult(parameter, deviceId, (String) o);
    }
}
