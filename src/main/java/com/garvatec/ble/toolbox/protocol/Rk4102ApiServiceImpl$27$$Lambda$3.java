/*
 * Supplies a ResponseDataParser bound to one rx Subscriber: parsing a BleResponse is handed,
 * together with that subscriber, to Rk4102ApiServiceImpl$27._lambda$call$1, and its return value
 * becomes the parsed result.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;


import rx.Subscriber;

final class Rk4102ApiServiceImpl$27$$Lambda$3 implements ResponseDataParser {
	private final Subscriber arg$1;

	private Rk4102ApiServiceImpl$27$$Lambda$3(Subscriber subscriber) {
		this.arg$1 = subscriber;
	}

	private static ResponseDataParser get$Lambda(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$27$$Lambda$3(subscriber);
	}

	public static ResponseDataParser lambdaFactory$(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$27$$Lambda$3(subscriber);
	}

	@Override
	public Object parse(BleResponse response) {
		// Whatever the handler returns, including null, is passed back unchanged; any exception it
		// throws propagates to the caller of parse.
		return Rk4102ApiServiceImpl$27._lambda$call$1(this.arg$1, response);
	}
}
