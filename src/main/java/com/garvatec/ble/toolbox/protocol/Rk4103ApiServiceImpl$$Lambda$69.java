/*
 * Couples a Rk4103ApiServiceImpl instance with an UpgradeFirmware object and a String so they act
 * as one rx Func1. When call gets a String, it hands the saved firmware object, the saved string
 * and the input to _lambda$requestUpgrade$68 and returns the result unchanged.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;

import rx.functions.Func1;

final class Rk4103ApiServiceImpl$$Lambda$69 implements Func1 {
    private final Rk4103ApiServiceImpl arg$1;
    /**
     * The field holds the reference it was given, so changes made to this UpgradeFirmware after
     * construction are seen at call time.
     */
    private final UpgradeFirmware arg$2;
    private final String arg$3;

    private Rk4103ApiServiceImpl$$Lambda$69(Rk4103ApiServiceImpl rk4103ApiServiceImpl, UpgradeFirmware upgradeFirmware, String value) {
        this.arg$1 = rk4103ApiServiceImpl;
        this.arg$2 = upgradeFirmware;
        this.arg$3 = value;
    }

    private static Func1 get$Lambda(Rk4103ApiServiceImpl rk4103ApiServiceImpl, UpgradeFirmware upgradeFirmware, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$69(rk4103ApiServiceImpl, upgradeFirmware, value);
    }

    public static Func1 lambdaFactory$(Rk4103ApiServiceImpl rk4103ApiServiceImpl, UpgradeFirmware upgradeFirmware, String value) {
        return new Rk4103ApiServiceImpl$$Lambda$69(rk4103ApiServiceImpl, upgradeFirmware, value);
    }

    @Override
    public Object call(Object input) {
        // The arguments go in the order firmware, saved string, input.
        return this.arg$1._lambda$requestUpgrade$68(this.arg$2, this.arg$3, (String) input);
    }
}
