package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;

import rx.Subscriber;

/**
 * Response parser that delegates to _lambda$call$1 with the held Subscriber, so parse failures can
 * reach that subscriber.
 */
final /* synthetic */ class Rk4102ApiServiceImpl$12$$Lambda$3 implements ResponseDataParser {
  private final Subscriber arg$1;

  private Rk4102ApiServiceImpl$12$$Lambda$3(Subscriber subscriber) {
    this.arg$1 = subscriber
    ;
  }

  @Override
  public Object parse(BleResponse response) {
    // Whatever _lambda$call$1 returns, including null, becomes the parsed result.
    return Rk4102ApiServiceImpl$12._lambda$call$1(this.arg$1, response);
  }

	/**
	 * Returns a parser whose parse calls {@code _lambda$call$1}.
	 */
	private static ResponseDataParser get(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$12$$Lambda$3(subscriber);
	}

	/**
	 * Creates a new {@link Rk4102ApiServiceImpl$12$$Lambda$3} instance.
	 *
	 * @param subscriber initialization parameter 1
	 * @return the new {@link Rk4102ApiServiceImpl$12$$Lambda$3} instance
	 */
	public static ResponseDataParser lambdaFactory$(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$12$$Lambda$3(
		subscriber);
	}
}
