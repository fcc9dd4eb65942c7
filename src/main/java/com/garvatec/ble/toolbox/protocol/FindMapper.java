/*
 * Func1 that turns each untyped input into a String and delegates it, together with the captured
 * tag, to the service's _lambda$find$4. The service's result is returned as the mapped value.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Func1;

final class FindMapper implements Func1 {
    private final Rk4103ApiServiceImpl service;
    private final String tag;

    private FindMapper(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Func1 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new FindMapper(service, tag);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new FindMapper(service, tag);
    }

    @Override
    public Object call(Object resultStr) {
        // Because the raw Func1 works with Object, this cast fails with ClassCastException for
        // anything but a String or null.
        return service._lambda$find$4(tag, (String) resultStr);
    }
}
