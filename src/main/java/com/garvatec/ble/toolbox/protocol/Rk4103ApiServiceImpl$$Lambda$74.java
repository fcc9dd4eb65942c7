/*
 * Wraps a Rk4103ApiServiceImpl instance with a String as an rx Action0. Each call runs
 * _lambda$transmitFrameData$73 on that instance, passing the saved string.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Action0;

final class Rk4103ApiServiceImpl$$Lambda$74 implements Action0 {
    private final Rk4103ApiServiceImpl arg$1;
    private final String arg$2;

    private Rk4103ApiServiceImpl$$Lambda$74(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String value) {
        this.arg$1 = rk4103ApiServiceImpl;
        this.arg$2 = value;
    }

    private static Action0 get$Lambda(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$74(rk4103ApiServiceImpl, value);
    }

    /**
     * Each call builds a separate object that holds its own references to the service instance and
     * the string.
     */
    public static Action0 lambdaFactory$(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$74(rk4103ApiServiceImpl, value);
    }

    @Override
    public void call() {
        this.arg$1._lambda$transmitFrameData$73(this.arg$2);
    }
}
