/*
 * Supplies one shared ResponseDataParser that holds no state and passes each BleResponse to a
 * static method on Rk4103ApiServiceImpl$37 for parsing.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;

final /* synthetic */ class Rk4103ApiServiceImpl$37$$Lambda$3 implements ResponseDataParser {
    private static final Rk4103ApiServiceImpl$37$$Lambda$3 instance = new Rk4103ApiServiceImpl$37$$Lambda$3();

    private Rk4103ApiServiceImpl$37$$Lambda$3() {
    }

    /**
     * Every call returns the same instance, because the parser has no fields.
     */
    public static ResponseDataParser lambdaFactory$() {
        return instance;
    }

    public Object parse(BleResponse response) {
        return Rk4103ApiServiceImpl$37._lambda$call$1(response);
    }
}
