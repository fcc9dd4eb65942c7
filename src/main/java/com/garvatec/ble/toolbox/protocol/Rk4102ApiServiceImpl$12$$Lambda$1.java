package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;

import rx.Subscriber;

/**
 * Success listener holding a Subscriber; each response is cast to ConfigResult, so any other type
 * throws ClassCastException.
 */
final /* synthetic */ class Rk4102ApiServiceImpl$12$$Lambda$1 implements p.b {
  private final Subscriber arg$1;

  private Rk4102ApiServiceImpl$12$$Lambda$1(Subscriber subscriber) {
    this.arg$1 = subscriber
    ;
  }

  @Override
  public void onResponse(Object o) {
    Rk4102ApiServiceImpl$12._lambda$call$0(this.arg$1, (ConfigResult)o);
  }

	/**
	 * Returns a listener whose onResponse calls {@code _lambda$call$0}.
	 */
	private static p.b get(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$12$$Lambda$1(subscriber);
	}

	/**
	 * Creates a new {@link Rk4102ApiServiceImpl$12$$Lambda$1} instance.
	 *
	 * @param subscriber initialization parameter 1
	 * @return the new {@link Rk4102ApiServiceImpl$12$$Lambda$1} instance
	 */
	public static p.b lambdaFactory$(Subscriber subscriber) {
		return new Rk4102ApiServiceImpl$12$$Lambda$1(
		subscriber);
	}
}
