/*
 * Action0 adapter whose call() invokes _lambda$getMotorControllerParameter$51 on the captured
 * Rk4103ApiServiceImpl with the captured tag. This lets the step be passed wherever RxJava 1 takes
 * a no-argument callback.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class GetMotorControllerParameterAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String tag;

    private GetMotorControllerParameterAction(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Action0 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new GetMotorControllerParameterAction(service, tag);
    }

    /**
     * Public entry point; the returned object keeps both arguments for its whole life.
     */
    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new GetMotorControllerParameterAction(service, tag);
    }

    @Override
    public void call() {
        service._lambda$getMotorControllerParameter$51(tag);
    }
}
