/*
 * Maps each String it receives through the service's _lambda$getGearParameter$58. The tag stored
 * at construction is passed first, and whatever that method returns is the output.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Func1;

final class GetGearParameterMapper implements Func1 {
    private final Rk4103ApiServiceImpl service;
    private final String tag;

    private GetGearParameterMapper(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Func1 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new GetGearParameterMapper(service, tag);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new GetGearParameterMapper(service, tag);
    }

    /**
     * Takes and returns Object because the class implements raw Func1, so input that is not a
     * String triggers ClassCastException.
     */
    @Override
    public Object call(Object resultStr) {
        return service._lambda$getGearParameter$58(tag, (String) resultStr);
    }
}
