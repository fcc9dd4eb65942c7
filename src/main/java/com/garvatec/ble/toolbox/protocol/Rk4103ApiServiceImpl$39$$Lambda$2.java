/*
 * Turns a BleError callback into onError on the captured rx Subscriber, so a failed request ends
 * that subscriber's stream.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$39$$Lambda$2 implements p.a {
  private final Subscriber subscriber;
  
  private Rk4103ApiServiceImpl$39$$Lambda$2(Subscriber subscriber) {
    this.subscriber = subscriber;
  }
  
  private static p.a get$Lambda(Subscriber subscriber) {
    return new Rk4103ApiServiceImpl$39$$Lambda$2(subscriber);
  }
  
  public static p.a lambdaFactory$(Subscriber subscriber) {
    return new Rk4103ApiServiceImpl$39$$Lambda$2(subscriber);
  }
  
  @Override
  public void onErrorResponse(BleError error) {
    // By the rx contract onError is terminal, so no onNext or onCompleted should follow for this
    // subscriber.
    this.subscriber.onError((Throwable)error);
  }
}
