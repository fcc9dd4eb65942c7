package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe action that reads the RK4102ECUParameter block. It pairs with the 22 write and passes
 * 0 as the first argument and no payload.
 */
class Rk4102ApiServiceImpl$19 implements Observable.OnSubscribe<RK4102ECUParameter> {
    final Rk4102ApiServiceImpl service;
    final String address;
    final String key;

    Rk4102ApiServiceImpl$19(final Rk4102ApiServiceImpl rk4102ApiService, final String str, final String str2) {
        this.service = rk4102ApiService;
        this.address = str;
        this.key = str2;
    }

    @Override
    public void call(Subscriber<? super RK4102ECUParameter> subscriber) {
        // Errors raised while building the request or adding it to the queue are delivered through
        // onError rather than thrown.
        try {
            String urlConfig = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            byte[] body = l.a(0, 22, null);
            p.b listener = result -> {
                subscriber.onNext((RK4102ECUParameter) result);
                subscriber.onCompleted();
            };
            p.a errorListener = subscriber::onError;
            BleRequest request = new BleRequest<RK4102ECUParameter>(1, urlConfig, body, listener, errorListener);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(this.responseParser(subscriber));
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
     * The response bytes go through l.a before being mapped onto a new RK4102ECUParameter, as in
     * the other read. A mapping failure emits a ParseError and returns null.
     */
    private ResponseDataParser responseParser(final Subscriber<? super RK4102ECUParameter> subscriber) {
        return response -> {
            try {
                return RkFieldConverter.bytes2entity(new RK4102ECUParameter(),
                        l.a(response.a));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                final Exception e = ex;
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                return null;
            }
        };
    }

}
