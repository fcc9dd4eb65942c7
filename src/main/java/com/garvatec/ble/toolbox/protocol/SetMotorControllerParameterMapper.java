/*
 * Adapts _lambda$setMotorControllerParameter$48 to RxJava 1's Func1. The MotorControllerParameter
 * and tag given at construction are passed first, then the current input cast to String, and the
 * service's return value becomes the mapped result.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;

import rx.functions.Func1;

final class SetMotorControllerParameterMapper implements Func1 {
    private final Rk4103ApiServiceImpl service;
    /**
     * Stored by reference, not copied, so call() sees the object's state at the time it runs.
     */
    private final MotorControllerParameter parameter;
    private final String tag;

    private SetMotorControllerParameterMapper(Rk4103ApiServiceImpl service, MotorControllerParameter parameter, String tag) {
        this.service = service;
        this.parameter = parameter;
        this.tag = tag;
    }

    private static Func1 newInstance(Rk4103ApiServiceImpl service, MotorControllerParameter parameter, String tag) {
        return new SetMotorControllerParameterMapper(service, parameter, tag);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, MotorControllerParameter parameter, String tag) {
        return new SetMotorControllerParameterMapper(service, parameter, tag);
    }

    @Override
    public Object call(Object resultStr) {
        // A non-String input raises ClassCastException before the service is reached.
        return service._lambda$setMotorControllerParameter$48(parameter, tag, (String) resultStr);
    }
}
