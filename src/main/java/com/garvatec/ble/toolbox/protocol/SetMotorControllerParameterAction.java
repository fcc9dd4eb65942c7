/*
 * Binds a service and a tag into an Action0 whose call() runs
 * _lambda$setMotorControllerParameter$49 with that tag. This gives RxJava 1 code a no-argument
 * hook into the service.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class SetMotorControllerParameterAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String tag;

    private SetMotorControllerParameterAction(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Action0 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new SetMotorControllerParameterAction(service, tag);
    }

    /**
     * Public factory; with the constructor private, instances can only be created from inside this
     * class.
     */
    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new SetMotorControllerParameterAction(service, tag);
    }

    @Override
    public void call() {
        service._lambda$setMotorControllerParameter$49(tag);
    }
}
