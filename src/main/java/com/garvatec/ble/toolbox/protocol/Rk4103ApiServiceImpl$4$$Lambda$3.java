/*
 * Supplies a ResponseDataParser tied to one rx Subscriber, delegating each BleResponse to
 * Rk4103ApiServiceImpl$4._lambda$call$1, which converts the bytes or reports a ParseError on that
 * subscriber.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$4$$Lambda$3 implements ResponseDataParser {
  private final Subscriber subscriber;
  
  private Rk4103ApiServiceImpl$4$$Lambda$3(Subscriber subscriber) {
    this.subscriber = subscriber;
  }
  
  private static ResponseDataParser get$Lambda(Subscriber subscriber) {
    return new Rk4103ApiServiceImpl$4$$Lambda$3(subscriber);
  }
  
  public static ResponseDataParser lambdaFactory$(Subscriber subscriber) {
    return new Rk4103ApiServiceImpl$4$$Lambda$3(subscriber);
  }
  
  @Override
  public Object parse(BleResponse response) {
    // A failed conversion returns null here after onError has already been sent.
    return Rk4103ApiServiceImpl$4._lambda$call$1(this.subscriber, response);
  }
}
