/*
 * Wraps a Subscriber so that an error callback hands the BleError straight to that subscriber's
 * onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import rx.Subscriber;

final /* synthetic */ class Rk4102ApiServiceImpl$26$$Lambda$2 implements p.a {
	private final Subscriber subscriber;

	private Rk4102ApiServiceImpl$26$$Lambda$2(Subscriber subscriber) {
		this.subscriber = subscriber;
	}

	private static p.a newInstance(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$26$$Lambda$2(subscriber);
	}

	public static p.a lambdaFactory$(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$26$$Lambda$2(subscriber);
	}

	@Override
	public void onErrorResponse(BleError error) {
		// Under the Rx contract, onError is terminal, so the subscriber gets no further items or
		// completion afterwards.
		this.subscriber.onError(error);
	}
}
