/*
 * Builds one BLE request that fetches a BatteryParameter from the device at address and exposes
 * the outcome as an RxJava stream. Each subscription runs call, which frames a request with codes
 * 0 and 3 and no payload, attaches the three subscriber-bound callbacks and the service's auth
 * code creator, records the request in allRequest under key and then enqueues it. A successful
 * conversion is emitted once and the stream completes, while a BleError or a conversion failure
 * ends it with onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk410ApiServiceImpl$13 implements Observable.OnSubscribe<BatteryParameter> {
    /**
     * Device address that BleTarget.of combines with the service and characteristic constants to
     * form the request target.
     */
    final String address;
    /**
     * Identifier under which the request is stored in the owning service's allRequest.
     */
    final String key;
    /**
     * Owning service, which supplies mAuthCodeCreator, the allRequest registry and mRequestQueue.
     */
    final Rk410ApiServiceImpl this$0;

    Rk410ApiServiceImpl$13(Rk410ApiServiceImpl service, String address, String key) {
        this.this$0 = service;
        this.address = address;
        this.key = key;
    }

    /**
     * RxJava runs this once per subscription, so each subscriber causes its own request to be
     * queued.
     */
    public void call(Subscriber<? super BatteryParameter> subscriber) {
        String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        byte[] data = FrameCodec.paramFrame(0, 3, null);
        // Both callbacks are bound to this subscriber, so the outcome goes only to the
        // subscription that created the request.
        BleRequest<BatteryParameter> request = new BleRequest<BatteryParameter>(1, url, data, Rk410ApiServiceImpl$13$$Lambda$1.lambdaFactory$(subscriber), Rk410ApiServiceImpl$13$$Lambda$2.lambdaFactory$(subscriber));
        request.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
        request.setResponseDataParser(Rk410ApiServiceImpl$13$$Lambda$3.lambdaFactory$(subscriber));
        // The entry is written while holding the allRequest lock and before enqueueing, so it
        // already exists when the queue can first handle the request.
        synchronized (this.this$0.allRequest) {
            this.this$0.allRequest.put(this.key, request);
        }
        this.this$0.mRequestQueue.add(request);
    }

    /**
     * Emits the single value and then completes, so each request yields at most one item.
     */
    static void _lambda$call$0(Subscriber subscriber, BatteryParameter parameter) {
        subscriber.onNext(parameter);
        subscriber.onCompleted();
    }

    /**
     * For each of the three conversion exceptions, the stack trace is printed, the subscriber
     * receives the exception wrapped in ParseError and null is returned.
     */
    static Object _lambda$call$1(Subscriber subscriber, BleResponse response) {
        try {
            // The payload passes through FrameCodec.paramPayload before conversion, unlike ConfigResult, which
            // converts the raw bytes.
            BatteryParameter parseResult = RkFieldConverter.bytes2entity(new BatteryParameter(), FrameCodec.paramPayload(response.data));
            return parseResult;
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            subscriber.onError(new ParseError(e1));
            return null;
        } catch (RkFieldException e2) {
            e2.printStackTrace();
            subscriber.onError(new ParseError(e2));
            return null;
        } catch (FieldConvertException e3) {
            e3.printStackTrace();
            subscriber.onError(new ParseError(e3));
            return null;
        }
    }
}
