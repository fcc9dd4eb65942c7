/*
 * Gives RxJava 1 an Action0 that, each time it is called, runs _lambda$setTurboParameter$61 on the
 * captured service with the captured tag.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class SetTurboParameterAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String tag;

    private SetTurboParameterAction(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Action0 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new SetTurboParameterAction(service, tag);
    }

    /**
     * Builds a new instance on every call rather than reusing one.
     */
    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new SetTurboParameterAction(service, tag);
    }

    @Override
    public void call() {
        service._lambda$setTurboParameter$61(tag);
    }
}
