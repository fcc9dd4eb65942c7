/*
 * Converts each value it receives by casting it to String and calling
 * _lambda$getMotorControllerParameter$50, with the stored tag placed before it. The service's
 * return value is what this Func1 emits.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Func1;

final class GetMotorControllerParameterMapper implements Func1 {
    private final Rk4103ApiServiceImpl service;
    /**
     * Fixed per instance, so one mapper always passes the same tag.
     */
    private final String tag;

    private GetMotorControllerParameterMapper(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Func1 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new GetMotorControllerParameterMapper(service, tag);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new GetMotorControllerParameterMapper(service, tag);
    }

    @Override
    public Object call(Object resultStr) {
        return service._lambda$getMotorControllerParameter$50(tag, (String) resultStr);
    }
}
