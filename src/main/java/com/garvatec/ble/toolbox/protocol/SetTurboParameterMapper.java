/*
 * Maps each input through the service's _lambda$setTurboParameter$60. The input is cast to String,
 * and the TurboParameter and tag held since construction are passed ahead of it. Whatever that
 * method returns is this Func1's output.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.TurboParameter;

import rx.functions.Func1;

final class SetTurboParameterMapper implements Func1 {
    private final Rk4103ApiServiceImpl service;
    /**
     * The same object is used for every call of this mapper, since it is referenced, not copied.
     */
    private final TurboParameter parameter;
    private final String tag;

    private SetTurboParameterMapper(Rk4103ApiServiceImpl service, TurboParameter parameter, String tag) {
        this.service = service;
        this.parameter = parameter;
        this.tag = tag;
    }

    private static Func1 newInstance(Rk4103ApiServiceImpl service, TurboParameter parameter, String tag) {
        return new SetTurboParameterMapper(service, parameter, tag);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, TurboParameter parameter, String tag) {
        return new SetTurboParameterMapper(service, parameter, tag);
    }

    @Override
    public Object call(Object resultStr) {
        return service._lambda$setTurboParameter$60(parameter, tag, (String) resultStr);
    }
}
