/*
 * Packages a service and a tag as an RxJava 1 Action0 whose call() does one thing: pass that tag
 * to _lambda$getSpeedParameter$55.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class GetSpeedParameterAction implements Action0 {
    private final Rk4103ApiServiceImpl service;
    private final String tag;

    private GetSpeedParameterAction(Rk4103ApiServiceImpl service, String tag) {
        this.service = service;
        this.tag = tag;
    }

    private static Action0 newInstance(Rk4103ApiServiceImpl service, String tag) {
        return new GetSpeedParameterAction(service, tag);
    }

    /**
     * Returns a new instance each time, exposed only through the Action0 interface, and stores the
     * service and tag it receives in final fields.
     */
    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl service, String tag) {
        return new GetSpeedParameterAction(service, tag);
    }

    @Override
    public void call() {
        service._lambda$getSpeedParameter$55(tag);
    }
}
