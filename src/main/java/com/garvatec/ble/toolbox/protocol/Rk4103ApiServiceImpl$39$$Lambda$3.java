/*
 * Supplies a ResponseDataParser tied to one rx Subscriber, delegating each BleResponse to
 * Rk4103ApiServiceImpl$39._lambda$call$1 together with that subscriber.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleResponse;
import com.garvatec.ble.toolbox.ResponseDataParser;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$39$$Lambda$3 implements ResponseDataParser {
  private final Subscriber subscriber;
  
  private Rk4103ApiServiceImpl$39$$Lambda$3(Subscriber subscriber) {
    this.subscriber = subscriber;
  }
  
  private static ResponseDataParser get$Lambda(Subscriber subscriber) {
    return new Rk4103ApiServiceImpl$39$$Lambda$3(subscriber);
  }
  
  public static ResponseDataParser lambdaFactory$(Subscriber subscriber) {
    return new Rk4103ApiServiceImpl$39$$Lambda$3(subscriber);
  }
  
  @Override
  public Object parse(BleResponse response) {
    // The subscriber is passed along with the response, and whatever the static method returns,
    // including null, is handed back unchanged as the parsed value.
    return Rk4103ApiServiceImpl$39._lambda$call$1(this.subscriber, response);
  }
}
