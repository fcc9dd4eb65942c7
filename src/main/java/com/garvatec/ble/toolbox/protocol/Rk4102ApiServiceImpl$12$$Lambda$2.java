package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import rx.Subscriber;

/**
 * Error listener that hands any BleError to the held Subscriber's onError.
 */
final /* synthetic */ class Rk4102ApiServiceImpl$12$$Lambda$2 implements p.a {
  private final Subscriber arg$1;

  private Rk4102ApiServiceImpl$12$$Lambda$2(Subscriber subscriber) {
    this.arg$1 = subscriber
    ;
  }

  @Override
  public void onErrorResponse(BleError error) {
    // The cast to Throwable only widens; it relies on BleError being a Throwable, or this would
    // not compile.
    this.arg$1.onError((Throwable)error);
  }

	/**
	 * Returns a listener whose onErrorResponse calls {@code onError}.
	 */
	private static p.a get(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$12$$Lambda$2(subscriber);
	}

	/**
	 * Creates a new {@link Rk4102ApiServiceImpl$12$$Lambda$2} instance.
	 *
	 * @param subscriber initialization parameter 1
	 * @return the new {@link Rk4102ApiServiceImpl$12$$Lambda$2} instance
	 */
	public static p.a lambdaFactory$(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$12$$Lambda$2(
		subscriber);
	}
}
