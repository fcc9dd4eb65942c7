package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits one UpgradeResult after sending an UpgradeEndPackage, framed by l.a with code 3, to the
 * upgrade characteristic.
 */
class Rk4103ApiServiceImpl$38 implements Observable.OnSubscribe<UpgradeResult> {
  final Rk4103ApiServiceImpl service;
  
  final String address;
  
  final UpgradeEndPackage upgradeEndPackage;
  
  final String key;
  
  Rk4103ApiServiceImpl$38(Rk4103ApiServiceImpl this$0, String paramString1, UpgradeEndPackage paramUpgradeEndPackage, String paramString2) {
    this.service = this$0;
    this.address = paramString1;
    this.upgradeEndPackage = paramUpgradeEndPackage;
    this.key = paramString2;
  }
  
  public void call(Subscriber<? super UpgradeResult> subscriber) {
    try {
      String url = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
      // Field conversion can throw. That exception reaches the catch below and goes to onError
      // before anything is queued.
      byte[] data = l.a(3, RkFieldConverter.entity2bytes(this.upgradeEndPackage));
      BleRequest request = new BleRequest<>(1, url, data, Rk4103ApiServiceImpl$38$$Lambda$1.lambdaFactory$(subscriber), Rk4103ApiServiceImpl$38$$Lambda$2.lambdaFactory$(subscriber));
      // Same timeout settings as the other upgrade requests: 5000, 0 and 1.0F are passed to g.
      request.setRetryPolicy(new g(5000, 0, 1.0F));
      request.setAuthCodeCreator(this.service.mAuthCodeCreator);
      request.setResponseDataParser(Rk4103ApiServiceImpl$38$$Lambda$3.lambdaFactory$(subscriber));
      // The lock guards the map that is shared across all subscriptions of the service. The key
      // overwrites any earlier request stored under it.
      synchronized (this.service.allRequest) {
        this.service.allRequest.put(this.key, request);
      } 
      this.service.mRequestQueue.a(request);
    } catch (Exception ex) {
      ex.printStackTrace();
      subscriber.onError(ex);
    } 
  }
  
  /**
   * Success completes the stream right after the single value, so each subscription sees at most
   * one result.
   */
  static void _lambda$call$0(Subscriber subscriber, UpgradeResult response) {
    subscriber.onNext(response);
    subscriber.onCompleted();
  }
  
  /**
   * On a conversion failure this calls onError with a ParseError and returns null. A null result
   * reaching onResponse would then emit null after the error.
   */
  static Object _lambda$call$1(Subscriber subscriber, e response) {
    UpgradeResult result;
    try {
      result = RkFieldConverter.bytes2entity(new UpgradeResult(), response.a);
    } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
      ex.printStackTrace();
      subscriber.onError(new ParseError(ex));
      result = null;
    } 
    return result;
  }
}
