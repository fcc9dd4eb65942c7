package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.RK4102Fault;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe body for the fault read. Each subscription builds a new request and stores it under
 * val$key in allRequest, replacing any earlier request stored under the same key.
 */
class Rk4102ApiServiceImpl$8 implements Observable.OnSubscribe<RK4102Fault> {
    final Rk4102ApiServiceImpl this$0;
    final String val$address;
    final String val$key;

    Rk4102ApiServiceImpl$8(Rk4102ApiServiceImpl this$0, String str, String str2) {
        this.this$0 = this$0;
        this.val$address = str;
        this.val$key = str2;
    }

    @Override
    public void call(final Subscriber<? super RK4102Fault> subscriber) {
        String url = f.a(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_FAULTDATA);

        p.b<RK4102Fault> listener = new p.b<RK4102Fault>() {
            @Override
            public void onResponse(RK4102Fault response) {
                // onNext must come before onCompleted; after completion the subscriber accepts no
                // further items.
                subscriber.onNext(response);
                subscriber.onCompleted();
            }
        };

        p.a errorListener = new p.a() {
            @Override
            public void onErrorResponse(BleError error) {
                subscriber.onError(error);
            }
        };

        // method 0: read the fault characteristic without a payload
        BleRequest<RK4102Fault> request = new BleRequest<>(0, url, null, listener, errorListener);
        request.setAuthCodeCreator(this$0.mAuthCodeCreator);
        request.setRetryPolicy(new g(30000, 0, 1.0f));
        request.setResponseDataParser(new ResponseDataParser<RK4102Fault>() {
            @Override
            public RK4102Fault parse(e response) {
            	RK4102Fault result = null;
                try {
                    // The raw response bytes are converted directly, with no transform before
                    // bytes2entity.
                    result = RkFieldConverter.bytes2entity(new RK4102Fault(), response.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                	ex.printStackTrace();
                    // The parser reports the failure to the subscriber itself and returns null.
                    subscriber.onError(new ParseError(ex));
                }
                return result;
            }
        });
        // allRequest is only changed while holding its own lock. The request is stored before it
        // is queued.
        synchronized (this$0.allRequest) {
            this$0.allRequest.put(val$key, request);
        }

        this$0.mRequestQueue.a(request);
    }
}
