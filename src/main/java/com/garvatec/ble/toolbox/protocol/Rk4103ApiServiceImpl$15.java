package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4103ApiServiceImpl$15 implements Observable.OnSubscribe<ConfigResult> {
    final Rk4103ApiServiceImpl service;

    final String address;
    final BatteryParameter batteryParameter;
    final String key;

    Rk4103ApiServiceImpl$15(Rk4103ApiServiceImpl service, String address, BatteryParameter batteryParameter, String key) {
        this.service = service;
        this.address = address;
        this.batteryParameter = batteryParameter;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super ConfigResult> subscriber) {
        try {
            String targetUrl = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Code 3 carries the battery parameters. Serialization can throw, and that is reported
            // through the catch below.
            byte[] contents = l.a(1, 3, RkFieldConverter.entity2bytes(batteryParameter));
            BleRequest<ConfigResult> request = new BleRequest<>(1, targetUrl,
                    contents,
                    Rk4103ApiServiceImpl$15$$Lambda$1.lambdaFactory$(subscriber),
                    Rk4103ApiServiceImpl$15$$Lambda$2.lambdaFactory$(subscriber));
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            request.setResponseDataParser(Rk4103ApiServiceImpl$15$$Lambda$3.lambdaFactory$(subscriber));
            synchronized (service.allRequest) {
                service.allRequest.put(key, request);
            }
            service.mRequestQueue.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    static void _lambda$call$0(Subscriber subscriber, ConfigResult response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
    }

    /**
     * The reply is read as a ConfigResult directly from response.a, with no l.a step. On failure
     * it emits a ParseError and returns null.
     */
    static Object _lambda$call$1(Subscriber subscriber, e response) {
        ConfigResult bytes2entity = null;
        try {
            bytes2entity = RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
        }
        return bytes2entity;
    }
}
