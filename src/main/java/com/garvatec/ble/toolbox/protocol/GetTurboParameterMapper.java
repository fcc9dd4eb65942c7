/*
 * Turns each incoming object into a String and maps it through _lambda$getTurboParameter$62 on the
 * stored service, with the stored tag as the first argument. The returned object is this Func1's
 * output.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Func1;

final class GetTurboParameterMapper implements Func1 {
    private final Rk4103ApiServiceImpl service;
    private final String tag;

    private GetTurboParameterMapper(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Func1 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new GetTurboParameterMapper(service, tag);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new GetTurboParameterMapper(service, tag);
    }

    @Override
    public Object call(Object resultStr) {
        // Only String or null inputs get past this cast.
        return service._lambda$getTurboParameter$62(tag, (String) resultStr);
    }
}
