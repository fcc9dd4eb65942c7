package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits one UpgradeResult after sending an UpgradeFirmwareCheck framed with code 5. It uses the
 * same characteristic as $38, and only the frame code differs.
 */
class Rk4103ApiServiceImpl$39 implements Observable.OnSubscribe<UpgradeResult> {
  final Rk4103ApiServiceImpl service;
  
  final String address;
  
  final UpgradeFirmwareCheck upgradeFirmwareCheck;
  
  final String key;
  
  Rk4103ApiServiceImpl$39(Rk4103ApiServiceImpl this$0, String paramString1, UpgradeFirmwareCheck paramUpgradeFirmwareCheck, String paramString2) {
    this.service = this$0;
    this.address = paramString1;
    this.upgradeFirmwareCheck = paramUpgradeFirmwareCheck;
    this.key = paramString2;
  }
  
  public void call(Subscriber<? super UpgradeResult> subscriber) {
    try {
      String url = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE);
      // The frame code 5 is what separates this firmware check from the end package, which uses
      // code 3, on the shared characteristic.
      byte[] data = l.a(5, RkFieldConverter.entity2bytes(this.upgradeFirmwareCheck));
      BleRequest request = new BleRequest<>(1, url, data, Rk4103ApiServiceImpl$39$$Lambda$1.lambdaFactory$(subscriber), Rk4103ApiServiceImpl$39$$Lambda$2.lambdaFactory$(subscriber));
      request.setRetryPolicy(new g(5000, 0, 1.0F));
      request.setAuthCodeCreator(this.service.mAuthCodeCreator);
      request.setResponseDataParser(Rk4103ApiServiceImpl$39$$Lambda$3.lambdaFactory$(subscriber));
      // Writes into the shared request map under a lock. The same key replaces any earlier
      // request.
      synchronized (this.service.allRequest) {
        this.service.allRequest.put(this.key, request);
      } 
      this.service.mRequestQueue.a(request);
    } catch (Exception ex) {
      // Conversion or queueing failures become onError, and no request is left queued.
      ex.printStackTrace();
      subscriber.onError(ex);
    } 
  }
  
  /**
   * Completes right after the one value it emits.
   */
  static void _lambda$call$0(Subscriber subscriber, UpgradeResult response) {
    subscriber.onNext(response);
    subscriber.onCompleted();
  }
  
  /**
   * On a decode failure this reports a ParseError and yields null, so later callbacks may see a
   * null result.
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
