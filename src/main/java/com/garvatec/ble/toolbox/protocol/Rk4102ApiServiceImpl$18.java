package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe action that writes an RK4102ECUParameter block and emits the device's ConfigResult. It
 * follows the same pattern as the motor-parameter write, but passes 22 instead of 2 as the second
 * argument to l.a.
 */
class Rk4102ApiServiceImpl$18 implements Observable.OnSubscribe<ConfigResult> {
    final Rk4102ApiServiceImpl service;
    final String address;
    final RK4102ECUParameter ecuParameter;
    final String key;

    Rk4102ApiServiceImpl$18(final Rk4102ApiServiceImpl rk4102ApiService, final String str, final RK4102ECUParameter ecuParameter, final String str2) {
        this.service = rk4102ApiService;
        this.address = str;
        this.ecuParameter = ecuParameter;
        this.key = str2;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            String urlConfig = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Serialization happens inside the try block, so a converter exception reaches the
            // subscriber as onError and no request is queued.
            byte[] body = l.a(1, 22, RkFieldConverter.entity2bytes(this.ecuParameter));
            p.b listener = result -> {
                subscriber.onNext((ConfigResult) result);
                subscriber.onCompleted();
            };
            p.a errorListener = subscriber::onError;
            BleRequest request = new BleRequest<ConfigResult>(1, urlConfig, body, listener, errorListener);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(this.responseParser(subscriber));
            // The request is registered under key while holding the map's monitor, and only then
            // enqueued. An earlier entry with the same key is overwritten.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, request);
            }
            this.service.mRequestQueue.a(request);
        } catch (final Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * The reply is mapped straight onto a ConfigResult. If mapping fails, the subscriber gets a
     * ParseError and the parser returns null.
     */
    private ResponseDataParser responseParser(final Subscriber<? super ConfigResult> subscriber) {
        return response -> {
            try {
                return RkFieldConverter.bytes2entity(new ConfigResult(),
                        response.a);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                final Exception e = ex;
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                return null;
            }
        };
    }

}
