/*
 * Wraps _lambda$getTurboParameter$63 on a given service as an argument-free Action0, supplying the
 * tag recorded at construction on every call.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class GetTurboParameterAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String tag;

    private GetTurboParameterAction(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Action0 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new GetTurboParameterAction(service, tag);
    }

    /**
     * Creates a separate instance per call. Instances share nothing beyond the service object
     * passed in, which each one references rather than copies.
     */
    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new GetTurboParameterAction(service, tag);
    }

    @Override
    public void call() {
        service._lambda$getTurboParameter$63(tag);
    }
}
