/*
 * Combines a Rk4103ApiServiceImpl instance, an UpgradeEndPackage and a String into an rx Func1.
 * When call receives a String, it passes the package, the saved string and that input, in that
 * order, to _lambda$endPackage$74 and returns that method's return value as the result.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;

import rx.functions.Func1;

final class Rk4103ApiServiceImpl$$Lambda$75 implements Func1 {
    private final Rk4103ApiServiceImpl arg$1;
    /**
     * Holds the reference given to the constructor, and that same object is the one passed on.
     */
    private final UpgradeEndPackage arg$2;
    private final String arg$3;

    private Rk4103ApiServiceImpl$$Lambda$75(Rk4103ApiServiceImpl rk4103ApiServiceImpl, UpgradeEndPackage upgradeEndPackage, String value) {
        this.arg$1 = rk4103ApiServiceImpl;
        this.arg$2 = upgradeEndPackage;
        this.arg$3 = value;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl rk4103ApiServiceImpl, UpgradeEndPackage upgradeEndPackage, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$75(rk4103ApiServiceImpl, upgradeEndPackage, value);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl rk4103ApiServiceImpl, UpgradeEndPackage upgradeEndPackage, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$75(rk4103ApiServiceImpl, upgradeEndPackage, value);
    }

    @Override
    public Object call(Object input) {
        // The cast fails with ClassCastException for non-String input, while null passes through.
        return this.arg$1._lambda$endPackage$74(this.arg$2, this.arg$3, (String) input);
    }
}
