/*
 * Builds and queues one read request for a device's gear parameter each time the Observable is
 * subscribed. call targets the write-parameter characteristic of the sync-data service at address
 * and frames command 14 with 0x00 as the first frame argument, where the set commands pass 0x01. A
 * parsed reply reaches the subscriber as one onNext followed by onCompleted, and failures go to
 * onError. The request reuses the service's auth code creator, is registered in the shared
 * allRequest map under key, and is then added to mRequestQueue.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class GearParameterOnSubscribe implements Observable.OnSubscribe<GearParameter> {
    final Rk410ApiServiceImpl service;
    final String address;
    final String key;

    GearParameterOnSubscribe(Rk410ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super GearParameter> subscriber) {
        // No try surrounds these steps, so an exception from building the target or frame leaves
        // call instead of reaching subscriber.onError, unlike the set commands.
        String device = BleTarget.of(address,
                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // command 14 without payload: reads the gear parameter
        byte[] send = FrameCodec.paramFrame(0x00, 14, null);

        final BleRequest<GearParameter> request = new BleRequest<>(1, device,
                send,
                (GearParameter response) -> {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }, subscriber::onError);

        request.setAuthCodeCreator(service.mAuthCodeCreator);
        request.setResponseDataParser(response -> {
            // Stays null when conversion fails: the subscriber is first sent a ParseError wrapping
            // the cause, and the parser then returns null.
            GearParameter parameter = null;
            try {
                // The response bytes pass through FrameCodec.paramPayload before conversion, unlike the set commands,
                // which convert response.data directly.
                parameter = RkFieldConverter.bytes2entity(new GearParameter(), FrameCodec.paramPayload(response.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return parameter;
        });

        // allRequest is locked for the put, as in the set commands, and the request is registered
        // before it is queued.
        synchronized (service.allRequest) {
            service.allRequest.put(key, request);
        }
        service.mRequestQueue.add(request);
    }
}
