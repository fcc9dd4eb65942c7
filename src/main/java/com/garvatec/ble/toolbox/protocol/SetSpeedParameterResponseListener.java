package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;

import rx.Subscriber;

/**
 * Response listener that forwards the result of a speed parameter write to its subscriber.
 */
final class SetSpeedParameterResponseListener implements p.b {
  private final Subscriber subscriber;

  private SetSpeedParameterResponseListener(Subscriber subscriber) {
    this.subscriber = subscriber;
  }

  /**
   * The constructor is private, so this is the only way to get an instance. Each call binds a new
   * listener to the given subscriber.
   */
  public static p.b create(Subscriber subscriber) {
    return new SetSpeedParameterResponseListener(subscriber);
  }

  /**
   * A null o passes the cast unchanged and reaches onConfigResult as null.
   */
  @Override
  public void onResponse(Object o) {
    // The cast requires the response object to be a ConfigResult; any other type throws
    // ClassCastException here.
    Rk4103ApiServiceImpl.onConfigResult(subscriber, (ConfigResult) o);
  }
}
