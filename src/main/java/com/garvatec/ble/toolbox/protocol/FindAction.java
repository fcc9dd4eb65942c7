/*
 * Binds a service and a tag into an Action0; calling it runs _lambda$find$5 on that service with
 * the stored tag and does nothing else.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class FindAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    /**
     * Final and set once, so every call of this instance passes the same tag.
     */
    private final String tag;

    private FindAction(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Action0 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new FindAction(service, tag);
    }

    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new FindAction(service, tag);
    }

    @Override
    public void call() {
        service._lambda$find$5(tag);
    }
}
