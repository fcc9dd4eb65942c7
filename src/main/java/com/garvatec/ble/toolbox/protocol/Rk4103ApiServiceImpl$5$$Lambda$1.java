/*
 * Adapts one rx Subscriber to the onResponse callback by casting each response to
 * RemoteControlResult and passing both to Rk4103ApiServiceImpl$5._lambda$call$0.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;

import rx.Subscriber;

final class Rk4103ApiServiceImpl$5$$Lambda$1 implements p.b {
  private final Subscriber subscriber;
  
  private Rk4103ApiServiceImpl$5$$Lambda$1(Subscriber subscriber) {
    this.subscriber = subscriber;
  }
  
  private static p.b get$Lambda(Subscriber subscriber) {
    return new Rk4103ApiServiceImpl$5$$Lambda$1(subscriber);
  }
  
  public static p.b lambdaFactory$(Subscriber subscriber) {
    return new Rk4103ApiServiceImpl$5$$Lambda$1(subscriber);
  }
  
  @Override
  public void onResponse(Object response) {
    // The cast throws ClassCastException if the response is not a RemoteControlResult.
    Rk4103ApiServiceImpl$5._lambda$call$0(this.subscriber, (RemoteControlResult)response);
  }
}
