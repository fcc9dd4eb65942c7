/*
 * Action0 that calls _lambda$setGearParameter$57 on its service with the tag it was built with; it
 * takes no input and produces no value.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class SetGearParameterAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String tag;

    private SetGearParameterAction(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Action0 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new SetGearParameterAction(service, tag);
    }

    /**
     * Each call returns a new instance holding the given service and tag in final fields.
     */
    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new SetGearParameterAction(service, tag);
    }

    @Override
    public void call() {
        service._lambda$setGearParameter$57(tag);
    }
}
