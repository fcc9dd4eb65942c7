/*
 * Ties a Rk4103ApiServiceImpl instance to an UpgradeFirmwareCheck and a String as an rx Func1. On
 * call it casts its input to String and passes the check object, the saved string and that input
 * to _lambda$checkUpgradeFileMD5$76, returning whatever that method returns.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;

import rx.functions.Func1;

final class Rk4103ApiServiceImpl$$Lambda$77 implements Func1 {
    private final Rk4103ApiServiceImpl arg$1;
    /**
     * Kept by reference, so the object passed on is exactly the one given to lambdaFactory$.
     */
    private final UpgradeFirmwareCheck arg$2;
    private final String arg$3;

    private Rk4103ApiServiceImpl$$Lambda$77(Rk4103ApiServiceImpl rk4103ApiServiceImpl, UpgradeFirmwareCheck upgradeFirmwareCheck, String value) {
        this.arg$1 = rk4103ApiServiceImpl;
        this.arg$2 = upgradeFirmwareCheck;
        this.arg$3 = value;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl rk4103ApiServiceImpl, UpgradeFirmwareCheck upgradeFirmwareCheck, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$77(rk4103ApiServiceImpl, upgradeFirmwareCheck, value);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl rk4103ApiServiceImpl, UpgradeFirmwareCheck upgradeFirmwareCheck, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$77(rk4103ApiServiceImpl, upgradeFirmwareCheck, value);
    }

    @Override
    public Object call(Object input) {
        // The argument order matters: check object, saved string, then input. A non-String input
        // throws ClassCastException here.
        return this.arg$1._lambda$checkUpgradeFileMD5$76(this.arg$2, this.arg$3, (String) input);
    }
}
