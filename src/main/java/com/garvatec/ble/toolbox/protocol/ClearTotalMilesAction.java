/*
 * Wraps an Rk4103ApiServiceImpl and a tag into an RxJava 1 Action0. Its call() takes no arguments
 * and forwards that tag to the service's _lambda$clearToalMiles$47 method.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class ClearTotalMilesAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String tag;

    private ClearTotalMilesAction(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Action0 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new ClearTotalMilesAction(service, tag);
    }

    /**
     * Builds a fresh instance on each call, typed as Action0 so callers see only the interface.
     */
    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new ClearTotalMilesAction(service, tag);
    }

    @Override
    public void call() {
        service._lambda$clearToalMiles$47(tag);
    }
}
