/*
 * Binds a Rk4103ApiServiceImpl instance and a String into an rx Func1. Its call hands that string
 * and its String input to _lambda$powerOn$8 and returns the result.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Func1;

final class Rk4103ApiServiceImpl$$Lambda$9 implements Func1 {
    private final Rk4103ApiServiceImpl arg$1;
    private final String arg$2;

    private Rk4103ApiServiceImpl$$Lambda$9(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String value) {
        this.arg$1 = rk4103ApiServiceImpl;
        this.arg$2 = value;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$9(rk4103ApiServiceImpl, value);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$9(rk4103ApiServiceImpl, value);
    }

    @Override
    public Object call(Object input) {
        // A null input passes the cast, but any other non-String input throws ClassCastException.
        return this.arg$1._lambda$powerOn$8(this.arg$2, (String) input);
    }
}
