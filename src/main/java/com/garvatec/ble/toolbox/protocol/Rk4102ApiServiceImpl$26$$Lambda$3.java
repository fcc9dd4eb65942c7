/*
 * Wraps a Subscriber as a ResponseDataParser, where parsing a BleResponse passes both the response
 * and the captured subscriber to a static helper on Rk4102ApiServiceImpl$26 and returns whatever
 * it yields.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;

import rx.Subscriber;

final /* synthetic */ class Rk4102ApiServiceImpl$26$$Lambda$3 implements ResponseDataParser {
	private final Subscriber subscriber;

	private Rk4102ApiServiceImpl$26$$Lambda$3(Subscriber subscriber) {
		this.subscriber = subscriber;
	}

	private static ResponseDataParser newInstance(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$26$$Lambda$3(subscriber);
	}

	public static ResponseDataParser lambdaFactory$(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$26$$Lambda$3(subscriber);
	}

	@Override
	public Object parse(BleResponse response) {
		// The parser does no decoding of its own, so its result is exactly the helper's return
		// value.
		return Rk4102ApiServiceImpl$26._lambda$call$1(this.subscriber, response);
	}
}
