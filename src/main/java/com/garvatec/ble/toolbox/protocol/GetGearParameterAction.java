/*
 * Holds a service reference and a tag so that RxJava 1 code expecting an Action0 can trigger
 * _lambda$getGearParameter$59 with that tag. The action takes no input and returns nothing.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class GetGearParameterAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String tag;

    private GetGearParameterAction(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Action0 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new GetGearParameterAction(service, tag);
    }

    /**
     * Each call yields a new, independent instance.
     */
    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new GetGearParameterAction(service, tag);
    }

    @Override
    public void call() {
        service._lambda$getGearParameter$59(tag);
    }
}
