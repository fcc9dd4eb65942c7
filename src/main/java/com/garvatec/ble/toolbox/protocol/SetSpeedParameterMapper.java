/*
 * Func1 that carries a SpeedParameter and a tag alongside the service. For each input it casts to
 * String, calls _lambda$setSpeedParameter$52 with the parameter, the tag and that string in this
 * order, and returns the service's result.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;

import rx.functions.Func1;

final class SetSpeedParameterMapper implements Func1 {
    private final Rk4103ApiServiceImpl service;
    private final SpeedParameter parameter;
    private final String tag;

    private SetSpeedParameterMapper(Rk4103ApiServiceImpl service, SpeedParameter parameter, String tag) {
        this.service = service;
        this.parameter = parameter;
        this.tag = tag;
    }

    private static Func1 newInstance(Rk4103ApiServiceImpl service, SpeedParameter parameter, String tag) {
        return new SetSpeedParameterMapper(service, parameter, tag);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, SpeedParameter parameter, String tag) {
        return new SetSpeedParameterMapper(service, parameter, tag);
    }

    @Override
    public Object call(Object resultStr) {
        // Because Func1 is used raw, no type check happens before this cast, so a non-String fails
        // here with ClassCastException.
        return service._lambda$setSpeedParameter$52(parameter, tag, (String) resultStr);
    }
}
