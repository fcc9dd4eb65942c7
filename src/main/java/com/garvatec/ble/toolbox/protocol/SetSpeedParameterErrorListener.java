/*
 * Adapts the p.a error callback to an RxJava subscriber, so each BLE error response reaches that
 * subscriber's onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.p;

import rx.Subscriber;

/**
 * Error listener that passes the BLE error on to the subscriber.
 */
final class SetSpeedParameterErrorListener implements p.a {
  private final Subscriber subscriber;

  private SetSpeedParameterErrorListener(Subscriber subscriber) {
    this.subscriber = subscriber;
  }

  public static p.a create(Subscriber subscriber) {
    return new SetSpeedParameterErrorListener(subscriber);
  }

  @Override
  public void onErrorResponse(BleError e) {
    // Under RxJava's contract, onError ends the subscriber's stream, so later responses should not
    // reach it.
    subscriber.onError(e);
  }
}
