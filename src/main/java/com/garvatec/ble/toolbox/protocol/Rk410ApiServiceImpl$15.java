/*
 * Builds one BLE request that fetches an ElectricMachineParameter from the device at address and
 * exposes the result as an RxJava stream. Each subscription runs call, which frames a request with
 * codes 0 and 2 and no payload. It then attaches the subscriber-bound callbacks and the service's
 * auth code creator, registers the request in allRequest under key and enqueues it. The value is
 * emitted once and the stream completes; a BleError or a conversion failure ends it through
 * onError.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk410ApiServiceImpl$15 implements Observable.OnSubscribe<ElectricMachineParameter> {
    /**
     * Device address that BleTarget.of turns into the request target together with the service and
     * characteristic constants.
     */
    final String address;
    /**
     * Identifier under which the request is kept in the service's allRequest.
     */
    final String key;
    /**
     * Owning service, which provides mAuthCodeCreator, allRequest and mRequestQueue.
     */
    final Rk410ApiServiceImpl this$0;

    Rk410ApiServiceImpl$15(Rk410ApiServiceImpl service, String address, String key) {
        this.this$0 = service;
        this.address = address;
        this.key = key;
    }

    /**
     * RxJava invokes this once per subscription, so every subscriber queues a separate request.
     */
    public void call(Subscriber<? super ElectricMachineParameter> subscriber) {
        String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        byte[] data = FrameCodec.paramFrame(0, 2, null);
        // Both callbacks capture this subscriber, so only it receives the outcome of this request.
        BleRequest<ElectricMachineParameter> request = new BleRequest<ElectricMachineParameter>(1, url, data, Rk410ApiServiceImpl$15$$Lambda$1.lambdaFactory$(subscriber), Rk410ApiServiceImpl$15$$Lambda$4.lambdaFactory$(subscriber));
        request.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
        request.setResponseDataParser(Rk410ApiServiceImpl$15$$Lambda$5.lambdaFactory$(subscriber));
        // Registration takes the allRequest lock and precedes enqueueing, so the entry exists
        // before the queue can process the request.
        synchronized (this.this$0.allRequest) {
            this.this$0.allRequest.put(this.key, request);
        }
        this.this$0.mRequestQueue.add(request);
    }

    /**
     * Emits the single value and then completes, so each request gives at most one item.
     */
    static void _lambda$call$0(Subscriber subscriber, ElectricMachineParameter parameter) {
        subscriber.onNext(parameter);
        subscriber.onCompleted();
    }

    /**
     * If any of the three conversion exceptions is thrown, it is logged, wrapped in ParseError and
     * sent to the subscriber, and the method returns null.
     */
    static Object _lambda$call$1(Subscriber subscriber, BleResponse response) {
        try {
            // Like the battery read, the payload is passed through FrameCodec.paramPayload before field conversion.
            ElectricMachineParameter parseResult = RkFieldConverter.bytes2entity(new ElectricMachineParameter(), FrameCodec.paramPayload(response.data));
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
