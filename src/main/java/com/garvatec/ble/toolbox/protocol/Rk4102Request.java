package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.toolbox.BleRequest;

/**
 * The part every request that Rk4102ApiServiceImpl builds shares. Each one is built inside an
 * OnSubscribe there with that subscription's listeners, and the service hands it its
 * AuthCodeCreator before queueing it.
 */
abstract class Rk4102Request<T> extends BleRequest<T> {
    // The frame written to the target, set by each request's constructor
    byte[] data;

    /**
     * The third argument to BleRequest is always null here. Responses go straight to
     * listener.onResponse, and errors from BleRequest are wrapped in ErrorParams before they reach
     * errorListener.
     */
    Rk4102Request(int method, String url, OnResponseListener<T> listener, OnErrorListener errorListener) {
        super(method, url, null, listener::onResponse, error -> errorListener.onError(new ErrorParams(error)));
    }

    @Override
    public byte[] getWriteValue() {
        // Returns the field itself, not a copy. It is null until the subclass constructor sets it
        // after super() returns.
        return data;
    }

    /**
     * A payload that cannot be built reaches the subscriber through the error listener, and the
     * request is cancelled, so nothing is sent.
     */
    void cancel(OnErrorListener errorListener, Exception e) {
        // The listener is told of the failure before cancel() runs.
        errorListener.onError(new ErrorParams(new ParseError(e)));
        cancel();
    }
}
