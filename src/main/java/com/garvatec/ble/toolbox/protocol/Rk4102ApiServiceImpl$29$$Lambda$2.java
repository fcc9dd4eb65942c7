/*
 * Forwards an error callback straight to one captured rx Subscriber, so a failed request ends that
 * subscriber's stream with the BleError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;


import rx.Subscriber;

final class Rk4102ApiServiceImpl$29$$Lambda$2 implements p.a {
	private final Subscriber arg$1;

	private Rk4102ApiServiceImpl$29$$Lambda$2(Subscriber subscriber) {
		this.arg$1 = subscriber;
	}

	private static p.a get$Lambda(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$29$$Lambda$2(subscriber);
	}

	public static p.a lambdaFactory$(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$29$$Lambda$2(subscriber);
	}

	@Override
	public void onErrorResponse(BleError error) {
		// The BleError is neither mapped nor wrapped; the same object reaches onError.
		this.arg$1.onError(error);
	}
}
