/*
 * Bridges a p.b response callback to an RxJava Subscriber by holding the subscriber and forwarding
 * each response to a static handler on Rk4102ApiServiceImpl$2.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;

import rx.Subscriber;

final class Rk4102ApiServiceImpl$2$$Lambda$1 implements p.b {
    private final Subscriber subscriber;

    private Rk4102ApiServiceImpl$2$$Lambda$1(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    private static p.b newInstance(Subscriber subscriber) {
        return new Rk4102ApiServiceImpl$2$$Lambda$1(subscriber);
    }

    /**
     * The only public way to create an instance, because the constructor and newInstance are
     * private.
     */
    public static p.b lambdaFactory$(Subscriber subscriber) {
        return Rk4102ApiServiceImpl$2$$Lambda$1.newInstance(subscriber);
    }

    /**
     * A response that is not a RemoteControlResult fails the cast with a ClassCastException before
     * the handler runs.
     */
    public void onResponse(Object obj) {
        Rk4102ApiServiceImpl$2._lambda$call$0(this.subscriber,
                (RemoteControlResult) obj);
    }
}
