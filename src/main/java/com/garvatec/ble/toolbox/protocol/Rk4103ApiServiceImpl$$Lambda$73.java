/*
 * Packs a Rk4103ApiServiceImpl instance, a byte array and a String into an rx Func1. Its call
 * passes the array, the string and its String input to _lambda$transmitFrameData$72 and returns
 * the result.
 */
package com.garvatec.ble.toolbox.protocol;

import rx.functions.Func1;

final class Rk4103ApiServiceImpl$$Lambda$73 implements Func1 {
    private final Rk4103ApiServiceImpl arg$1;
    /**
     * The constructor keeps the array reference as given, so any writes the caller makes to the
     * array before call runs are seen by the method it is passed to.
     */
    private final byte[] arg$2;
    private final String arg$3;

    private Rk4103ApiServiceImpl$$Lambda$73(Rk4103ApiServiceImpl rk4103ApiServiceImpl, byte[] data, String value) {
        this.arg$1 = rk4103ApiServiceImpl;
        this.arg$2 = data;
        this.arg$3 = value;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl rk4103ApiServiceImpl, byte[] data, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$73(rk4103ApiServiceImpl, data, value);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl rk4103ApiServiceImpl, byte[] data, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$73(rk4103ApiServiceImpl, data, value);
    }

    @Override
    public Object call(Object input) {
        return this.arg$1._lambda$transmitFrameData$72(this.arg$2, this.arg$3, (String) input);
    }
}
