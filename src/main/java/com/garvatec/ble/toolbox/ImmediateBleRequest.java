/*
 * A BleRequest whose getPriority always returns IMMEDIATE; construction, write value, parsing and
 * delivery are all inherited unchanged from BleRequest.
 */
package com.garvatec.ble.toolbox;

import com.garvatec.ble.BaseRequest;
import com.garvatec.ble.p;

/**
 * A {@link BleRequest} with immediate priority.
 */
public class ImmediateBleRequest<T> extends BleRequest<T> {

    public ImmediateBleRequest(int method, String url, byte[] writeValue, p.b<T> listener, p.a errorListener) {
        super(method, url, writeValue, listener, errorListener);
    }

    @Override
    public BaseRequest.Priority getPriority() {
        return BaseRequest.Priority.IMMEDIATE;
    }
}
