package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits one UpgradeResult per subscription by queueing a write of the raw data bytes to the
 * upgrade-data characteristic. The bytes go out as given, with no l.a framing.
 */
class Rk4103ApiServiceImpl$37 implements Observable.OnSubscribe<UpgradeResult> {
  final Rk4103ApiServiceImpl service;
  
  final String address;
  
  final byte[] data;
  
  final String key;
  
  Rk4103ApiServiceImpl$37(Rk4103ApiServiceImpl this$0, String paramString1, byte[] paramArrayOfbyte, String paramString2) {
    this.service = this$0;
    this.address = paramString1;
    this.data = paramArrayOfbyte;
    this.key = paramString2;
  }
  
  public void call(Subscriber<? super UpgradeResult> subscriber) {
    try {
      String url = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE_DATA);
      BleRequest request = new BleRequest<>(1, url, this.data, Rk4103ApiServiceImpl$37$$Lambda$1.lambdaFactory$(subscriber), Rk4103ApiServiceImpl$37$$Lambda$2.lambdaFactory$(subscriber));
      request.setRetryPolicy(new g(5000, 0, 1.0F));
      request.setAuthCodeCreator(this.service.mAuthCodeCreator);
      request.setResponseDataParser(Rk4103ApiServiceImpl$37$$Lambda$3.lambdaFactory$());
      // The shared request map is locked because other subscriptions write into it too. A later
      // subscription with the same key replaces this entry.
      synchronized (this.service.allRequest) {
        this.service.allRequest.put(this.key, request);
      } 
      // Queued only after it is registered under key, so a lookup by key can find the request
      // while it is in flight.
      this.service.mRequestQueue.a(request);
    } catch (Exception ex) {
      ex.printStackTrace();
      subscriber.onError(ex);
    } 
  }
  
  static void _lambda$call$0(Subscriber subscriber, UpgradeResult response) {
    subscriber.onNext(response);
    subscriber.onCompleted();
  }
  
  /**
   * This parser always returns null and ignores the response bytes.
   */
  static Object _lambda$call$1(e response) {
    return null;
  }
}
