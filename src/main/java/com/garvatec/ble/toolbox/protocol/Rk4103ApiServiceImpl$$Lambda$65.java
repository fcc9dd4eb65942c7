/*
 * Bundles a Rk4103ApiServiceImpl instance with two strings and a boolean so they can be passed
 * around as one rx Func1. When call receives a String, it passes all three saved values plus that
 * String to _lambda$setGatewayStatus$64 and returns that method's return value.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Func1;

final class Rk4103ApiServiceImpl$$Lambda$65 implements Func1 {
    private final Rk4103ApiServiceImpl arg$1;
    private final String arg$2;
    private final boolean arg$3;
    private final String arg$4;

    private Rk4103ApiServiceImpl$$Lambda$65(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String value, boolean flag, String otherValue) {
        this.arg$1 = rk4103ApiServiceImpl;
        this.arg$2 = value;
        this.arg$3 = flag;
        this.arg$4 = otherValue;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String value, boolean flag, String otherValue) {
        return new Rk4103ApiServiceImpl$$Lambda$65(rk4103ApiServiceImpl, value, flag, otherValue);
    }

    /**
     * Builds a new object on every call, so nothing is cached or shared between instances.
     */
    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String value, boolean flag, String otherValue) {
        return new Rk4103ApiServiceImpl$$Lambda$65(rk4103ApiServiceImpl, value, flag, otherValue);
    }

    @Override
    public Object call(Object input) {
        // The input is cast to String, so a non-String argument fails with ClassCastException
        // while null passes through. The arguments go in the order value, flag, otherValue, input.
        return this.arg$1._lambda$setGatewayStatus$64(this.arg$2, this.arg$3, this.arg$4, (String) input);
    }
}
