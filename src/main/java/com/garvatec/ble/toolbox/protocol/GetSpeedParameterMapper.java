/*
 * Func1 that hands each input, cast to String, to the service's _lambda$getSpeedParameter$54 along
 * with a tag fixed at construction, and emits that method's result.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Func1;

final class GetSpeedParameterMapper implements Func1 {
    private final Rk4103ApiServiceImpl service;
    private final String tag;

    private GetSpeedParameterMapper(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Func1 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new GetSpeedParameterMapper(service, tag);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new GetSpeedParameterMapper(service, tag);
    }

    @Override
    public Object call(Object resultStr) {
        // Arguments go in the order tag, then string; the cast throws ClassCastException for a
        // non-String value.
        return service._lambda$getSpeedParameter$54(tag, (String) resultStr);
    }
}
