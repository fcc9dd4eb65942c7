package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4103ApiServiceImpl$13 implements Observable.OnSubscribe<ConfigResult> {
    final Rk4103ApiServiceImpl service;

    final String address;
    final boolean display;
    final String key;

    Rk4103ApiServiceImpl$13(Rk4103ApiServiceImpl service, String address, boolean display, String key) {
        this.service = service;
        this.address = address;
        this.display = display;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super ConfigResult> subscriber) {
        // Anything thrown while building or queuing the request goes to onError instead of
        // escaping the subscribe call.
        try {
            String targetUrl = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Write command: first argument 1 with code 15 and a payload built from the display
            // flag. The read in $14 uses 0 with the same code 15.
            byte[] content = l.a(1, 15, l.a(l.a(display)));
            BleRequest<ConfigResult> request = new BleRequest<>(1, targetUrl,
                    content,
                    Rk4103ApiServiceImpl$13$$Lambda$1.lambdaFactory$(subscriber),
                    Rk4103ApiServiceImpl$13$$Lambda$2.lambdaFactory$(subscriber));
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            request.setResponseDataParser(Rk4103ApiServiceImpl$13$$Lambda$3.lambdaFactory$(subscriber));
            // The map is shared by all requests of the service, so every put locks it. A second
            // request with the same key replaces the first entry.
            synchronized (service.allRequest) {
                service.allRequest.put(key, request);
            }
            service.mRequestQueue.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * Delivers exactly one value and then completes.
     */
    static void _lambda$call$0(Subscriber subscriber, ConfigResult response) {
        subscriber.onNext(response);
        subscriber.onCompleted();
    }

    /**
     * Converts the payload into a ConfigResult. On a conversion error the subscriber gets a
     * ParseError and null is returned, so callers of the parser must allow a null result.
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
