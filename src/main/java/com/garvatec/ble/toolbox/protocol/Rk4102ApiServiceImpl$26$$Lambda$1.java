/*
 * Wraps a Subscriber so that a response callback passes the response, cast to SpeedParameter,
 * together with that subscriber to a static handler on Rk4102ApiServiceImpl$26.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;

import rx.Subscriber;

final /* synthetic */ class Rk4102ApiServiceImpl$26$$Lambda$1 implements p.b {
	private final Subscriber subscriber;

	private Rk4102ApiServiceImpl$26$$Lambda$1(Subscriber subscriber) {
		this.subscriber = subscriber;
	}

	private static p.b newInstance(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$26$$Lambda$1(subscriber);
	}

	/**
	 * Each call returns a new instance bound to the given subscriber.
	 */
	public static p.b lambdaFactory$(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$26$$Lambda$1(subscriber);
	}

	@Override
	public void onResponse(Object response) {
		// The cast throws ClassCastException if the response is any other non-null type, while
		// null passes through unchanged.
		Rk4102ApiServiceImpl$26._lambda$call$0(this.subscriber, (SpeedParameter)response);
	}
}
