/*
 * Groups a Rk4103ApiServiceImpl instance, an UpgradeStartPackage and a String into an rx Func1.
 * Its call method takes a String, then passes the package, the saved string and that input, in
 * this order, to _lambda$startPackage$70 and returns that method's result.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;

import rx.functions.Func1;

final class Rk4103ApiServiceImpl$$Lambda$71 implements Func1 {
    private final Rk4103ApiServiceImpl arg$1;
    /**
     * Stored as the reference given to the constructor, so the package seen at call time is that
     * same object, including any later changes to it.
     */
    private final UpgradeStartPackage arg$2;
    private final String arg$3;

    private Rk4103ApiServiceImpl$$Lambda$71(Rk4103ApiServiceImpl rk4103ApiServiceImpl, UpgradeStartPackage upgradeStartPackage, String value) {
        this.arg$1 = rk4103ApiServiceImpl;
        this.arg$2 = upgradeStartPackage;
        this.arg$3 = value;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl rk4103ApiServiceImpl, UpgradeStartPackage upgradeStartPackage, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$71(rk4103ApiServiceImpl, upgradeStartPackage, value);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl rk4103ApiServiceImpl, UpgradeStartPackage upgradeStartPackage, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$71(rk4103ApiServiceImpl, upgradeStartPackage, value);
    }

    @Override
    public Object call(Object input) {
        // A non-String input fails here with ClassCastException before the method is reached.
        return this.arg$1._lambda$startPackage$70(this.arg$2, this.arg$3, (String) input);
    }
}
