/*
 * Sends an ElectricMachineParameter to the device at address as one BLE request and reports the
 * device's reply as a ConfigResult stream. On each subscription, call serializes the parameter
 * with RkFieldConverter.entity2bytes and frames it with codes 1 and 2. It then attaches the
 * subscriber-bound callbacks and the service's auth code creator, records the request in
 * allRequest under key and enqueues it. The reply is emitted once and the stream completes; a
 * BleError, a conversion failure or an exception while building the request ends the stream with
 * onError instead.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk410ApiServiceImpl$14 implements Observable.OnSubscribe<ConfigResult> {
    final String address;
    /**
     * Identifier under which the request is stored in the service's allRequest.
     */
    final String key;
    final Rk410ApiServiceImpl this$0;
    /**
     * Entity that becomes the frame payload; it is serialized when call runs, not when this object
     * is constructed.
     */
    final ElectricMachineParameter electricMachineParameter;

    Rk410ApiServiceImpl$14(Rk410ApiServiceImpl service, String address, ElectricMachineParameter electricMachineParameter, String key) {
        this.this$0 = service;
        this.address = address;
        this.electricMachineParameter = electricMachineParameter;
        this.key = key;
    }

    /**
     * Runs once per subscription, so each subscriber sends its own copy of the parameter frame.
     */
    public void call(Subscriber<? super ConfigResult> subscriber) {
        // If entity2bytes throws, nothing is registered or queued, and the subscriber receives
        // that exception as it is rather than wrapped in ParseError.
        try {
            String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            byte[] data = FrameCodec.paramFrame(1, 2, RkFieldConverter.entity2bytes(this.electricMachineParameter));
            BleRequest request = new BleRequest<ConfigResult>(1, url, data, Rk410ApiServiceImpl$14$$Lambda$1.lambdaFactory$(subscriber), Rk410ApiServiceImpl$14$$Lambda$2.lambdaFactory$(subscriber));
            request.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
            request.setResponseDataParser(Rk410ApiServiceImpl$14$$Lambda$3.lambdaFactory$(subscriber));
            // The entry is written while holding the allRequest lock and before the request is
            // queued, as in the other calls.
            synchronized (this.this$0.allRequest) {
                this.this$0.allRequest.put(this.key, request);
            }
            this.this$0.mRequestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * Emits once and then completes, so each request produces at most one ConfigResult.
     */
    static void _lambda$call$0(Subscriber subscriber, ConfigResult result) {
        subscriber.onNext(result);
        subscriber.onCompleted();
    }

    /**
     * If any of the three conversion exceptions is thrown, the stack trace is printed, the
     * subscriber gets a ParseError and the method returns null; otherwise it returns the converted
     * ConfigResult.
     */
    static Object _lambda$call$1(Subscriber subscriber, BleResponse response) {
        ConfigResult parseResult;
        try {
            // The reply is converted directly from response.data, without the FrameCodec.paramPayload step that the read
            // paths apply.
            parseResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
            subscriber.onError(new ParseError(e1));
            parseResult = null;
        } catch (RkFieldException e2) {
            e2.printStackTrace();
            subscriber.onError(new ParseError(e2));
            parseResult = null;
        } catch (FieldConvertException e3) {
            e3.printStackTrace();
            subscriber.onError(new ParseError(e3));
            parseResult = null;
        }
        return parseResult;
    }
}
