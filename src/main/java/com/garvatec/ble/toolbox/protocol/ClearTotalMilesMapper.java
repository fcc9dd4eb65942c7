/*
 * Adapts a service method to an RxJava 1 Func1. Each incoming value is cast to String and handed,
 * with the tag fixed at construction, to _lambda$clearToalMiles$46, and that method's result
 * becomes the output.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Func1;

final class ClearTotalMilesMapper implements Func1 {
    private final Rk4103ApiServiceImpl service;
    private final String tag;

    private ClearTotalMilesMapper(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Func1 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new ClearTotalMilesMapper(service, tag);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new ClearTotalMilesMapper(service, tag);
    }

    @Override
    public Object call(Object resultStr) {
        // A non-String input throws ClassCastException here, while null passes the cast unchanged.
        return service._lambda$clearToalMiles$46(tag, (String) resultStr);
    }
}
