package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import java.lang.invoke.LambdaForm$Hidden;

import rx.Subscriber;

/**
 * Error listener that passes the BLE error on to the subscriber.
 */
final class Rk4103ApiServiceImpl$27$$Lambda$2 implements p.a {
  private final Subscriber subscriber;

  private Rk4103ApiServiceImpl$27$$Lambda$2(Subscriber subscriber) {
    this.subscriber = subscriber;
  }

  private static p.a get$Lambda(Subscriber subscriber) {
    return new Rk4103ApiServiceImpl$27$$Lambda$2(subscriber);
  }

  public static p.a lambdaFactory$(Subscriber subscriber) {
    return new Rk4103ApiServiceImpl$27$$Lambda$2(subscriber);
  }

  @Override
  @LambdaForm$Hidden
  public void onErrorResponse(BleError e) {
    // The BleError goes through unchanged, with no wrapping, so subscribers see the original error
    // type.
    subscriber.onError(e);
  }
}
