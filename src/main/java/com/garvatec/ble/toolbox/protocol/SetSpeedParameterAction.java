/*
 * Action0 wrapper that, when invoked, passes its stored tag to the service's
 * _lambda$setSpeedParameter$53 and returns nothing.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class SetSpeedParameterAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String tag;

    private SetSpeedParameterAction(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Action0 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new SetSpeedParameterAction(service, tag);
    }

    /**
     * Both arguments are kept in final fields, so each instance calls the same service with the
     * same tag every time it runs.
     */
    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new SetSpeedParameterAction(service, tag);
    }

    @Override
    public void call() {
        service._lambda$setSpeedParameter$53(tag);
    }
}
