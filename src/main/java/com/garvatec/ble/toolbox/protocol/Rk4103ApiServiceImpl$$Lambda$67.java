/*
 * Pairs a Rk4103ApiServiceImpl instance with one saved String as an rx Func1. Its call passes that
 * string and its own String input to _lambda$getGatewayStatus$66 and returns whatever that method
 * returns.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Func1;

final class Rk4103ApiServiceImpl$$Lambda$67 implements Func1 {
    private final Rk4103ApiServiceImpl arg$1;
    private final String arg$2;

    private Rk4103ApiServiceImpl$$Lambda$67(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String value) {
        this.arg$1 = rk4103ApiServiceImpl;
        this.arg$2 = value;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$67(rk4103ApiServiceImpl, value);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$67(rk4103ApiServiceImpl, value);
    }

    @Override
    public Object call(Object input) {
        // The saved string goes first and the incoming value second. A non-String input throws
        // ClassCastException at the cast.
        return this.arg$1._lambda$getGatewayStatus$66(this.arg$2, (String) input);
    }
}
