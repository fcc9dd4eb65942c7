/*
 * Func1 bound to a service, a GearParameter and a tag. Each input is cast to String and passed,
 * after the parameter and the tag, to _lambda$setGearParameter$56, whose result is returned. It
 * carries three values rather than two because that service method also takes the GearParameter.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.GearParameter;

import rx.functions.Func1;

final class SetGearParameterMapper implements Func1 {
    private final Rk4103ApiServiceImpl service;
    /**
     * Held by reference, so any changes made to the same GearParameter object after construction
     * are seen when call() runs.
     */
    private final GearParameter parameter;
    private final String tag;

    private SetGearParameterMapper(Rk4103ApiServiceImpl service, GearParameter parameter, String tag) {
        this.service = service;
        this.parameter = parameter;
        this.tag = tag;
    }

    private static Func1 newInstance(Rk4103ApiServiceImpl service, GearParameter parameter, String tag) {
        return new SetGearParameterMapper(service, parameter, tag);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, GearParameter parameter, String tag) {
        return new SetGearParameterMapper(service, parameter, tag);
    }

    @Override
    public Object call(Object resultStr) {
        return service._lambda$setGearParameter$56(parameter, tag, (String) resultStr);
    }
}
