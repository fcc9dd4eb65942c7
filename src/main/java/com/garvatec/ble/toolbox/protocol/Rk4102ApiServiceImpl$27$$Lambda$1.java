/*
 * Adapts a response callback to one captured rx Subscriber: on a response it passes that
 * subscriber and the result, typed as ConfigResult, to the static handler
 * Rk4102ApiServiceImpl$27._lambda$call$0.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;


import rx.Subscriber;

final class Rk4102ApiServiceImpl$27$$Lambda$1 implements p.b {
	private final Subscriber arg$1;

	private Rk4102ApiServiceImpl$27$$Lambda$1(Subscriber subscriber) {
		this.arg$1 = subscriber;
	}

	private static p.b get$Lambda(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$27$$Lambda$1(subscriber);
	}

	public static p.b lambdaFactory$(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$27$$Lambda$1(subscriber);
	}

	@Override
	public void onResponse(Object response) {
		// The cast throws ClassCastException if the delivered object is not a ConfigResult, before
		// the handler runs.
		Rk4102ApiServiceImpl$27._lambda$call$0(this.arg$1, (ConfigResult) response);
	}
}
