/*
 * Builds and enqueues one BLE request per subscription and wires its outcome back to the rx
 * Subscriber. A parser adapter turns the raw bytes into a RemoteControlResult, a success adapter
 * emits it and completes, and an error adapter forwards BleError. The request is stored under the
 * key in the service's shared allRequest before it joins mRequestQueue.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ImmediateBleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Sends the key-function command FrameCodec.commandFrame(2), which has no payload, as an ImmediateBleRequest and emits
 * one RemoteControlResult.
 */
class Rk4103ApiServiceImpl$4 implements Observable.OnSubscribe<RemoteControlResult> {
  /**
   * Owning service that supplies the auth code creator, the request registry and the queue.
   */
  final Rk4103ApiServiceImpl service;
  
  final String address;
  
  /**
   * Key under which the request is stored in the service's allRequest.
   */
  final String key;
  
  Rk4103ApiServiceImpl$4(Rk4103ApiServiceImpl this$0, String paramString1, String paramString2) {
    this.service = this$0;
    this.address = paramString1;
    this.key = paramString2;
  }
  
  /**
   * This runs once per subscription, so each subscriber gets its own request and its own adapters.
   */
  public void call(Subscriber<? super RemoteControlResult> subscriber) {
    String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
    byte[] data = FrameCodec.commandFrame(2);
    BleRequest request = new ImmediateBleRequest<>(1, url, data, Rk4103ApiServiceImpl$4$$Lambda$1.lambdaFactory$(subscriber), Rk4103ApiServiceImpl$4$$Lambda$2.lambdaFactory$(subscriber));
    request.setAuthCodeCreator(this.service.mAuthCodeCreator);
    request.setResponseDataParser(Rk4103ApiServiceImpl$4$$Lambda$3.lambdaFactory$(subscriber));
    // The lock guards the shared registry against concurrent subscriptions, and registering first
    // means the entry exists before the queue can process the request.
    synchronized (this.service.allRequest) {
      this.service.allRequest.put(this.key, request);
    } 
    this.service.mRequestQueue.add(request);
  }
  
  /**
   * On success this emits exactly one onNext followed by onCompleted.
   */
  static void _lambda$call$0(Subscriber subscriber, RemoteControlResult response) {
    subscriber.onNext(response);
    subscriber.onCompleted();
  }
  
  /**
   * Maps response.data onto a new RemoteControlResult. On any of the three conversion exceptions
   * it sends a ParseError to the subscriber and returns null.
   */
  static Object _lambda$call$1(Subscriber subscriber, BleResponse response) {
    RemoteControlResult result;
    try {
      result = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
    } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
      ex.printStackTrace();
      subscriber.onError(new ParseError(ex));
      result = null;
    } 
    return result;
  }
}
