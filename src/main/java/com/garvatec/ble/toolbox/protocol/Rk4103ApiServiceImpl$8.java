package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.g;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RK4103Fault;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4103ApiServiceImpl$8 implements Observable.OnSubscribe<RK4103Fault> {
    final String val$address;
    final String val$key;
    final Rk4103ApiServiceImpl this$0;

    Rk4103ApiServiceImpl$8(Rk4103ApiServiceImpl this$0, String address, String key) {
        this.this$0 = this$0;
        this.val$address = address;
        this.val$key = key;
    }

    @Override
    public void call(Subscriber<? super RK4103Fault> subscriber) {
        String url = f.a(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_FAULTDATA);
        p.b listener = Rk4103ApiServiceImpl$8$$Lambda$1.lambdaFactory$(subscriber);
        subscriber.getClass();
        BleRequest<RK4103Fault> bleRequest = new BleRequest(0, url, null, listener, Rk4103ApiServiceImpl$8$$Lambda$2.lambdaFactory$(subscriber));
        bleRequest.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
        // Gives the fault read a 30000 timeout with zero retries and a backoff multiplier of 1.0,
        // so one slow reply fails without being repeated.
        bleRequest.setRetryPolicy(new g(30000, 0, 1.0f));
        bleRequest.setResponseDataParser(Rk4103ApiServiceImpl$8$$Lambda$3.lambdaFactory$(subscriber));
        synchronized (this.this$0.allRequest) {
            this.this$0.allRequest.put(this.val$key, bleRequest);
        }
        this.this$0.mRequestQueue.a(bleRequest);
    }

    /**
     * Emits one fault object and completes.
     */
    static void _lambda$call$0(Subscriber subscriber, RK4103Fault fault) {
        subscriber.onNext(fault);
        subscriber.onCompleted();
    }

    static Object _lambda$call$1(Subscriber subscriber, e networkResponse) {
        try {
            // A new RK4103Fault is filled from the response bytes.
            RK4103Fault fault = (RK4103Fault) RkFieldConverter.bytes2entity(new RK4103Fault(), networkResponse.a);
            // Also stores the raw fault bytes, but only when the conversion succeeded.
            fault.setFaultBytes(networkResponse.a);
            return fault;
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            return null;
        }
    }
}
