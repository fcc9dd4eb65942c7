package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;

import java.lang.invoke.LambdaForm$Hidden;

import rx.Subscriber;

/**
 * Response listener that forwards the result to Rk4103ApiServiceImpl$27.
 */
final class Rk4103ApiServiceImpl$27$$Lambda$1 implements p.b {
  private final Subscriber subscriber;

  private Rk4103ApiServiceImpl$27$$Lambda$1(Subscriber subscriber) {
    this.subscriber = subscriber;
  }

  private static p.b get$Lambda(Subscriber subscriber) {
    return new Rk4103ApiServiceImpl$27$$Lambda$1(subscriber);
  }

  public static p.b lambdaFactory$(Subscriber subscriber) {
    return new Rk4103ApiServiceImpl$27$$Lambda$1(subscriber);
  }

  @Override
  @LambdaForm$Hidden
  public void onResponse(Object o) {
    // The cast requires the response object to be a ConfigResult; any other type throws
    // ClassCastException here.
    Rk4103ApiServiceImpl$27._lambda$call$0(subscriber, (ConfigResult) o);
  }
}
