/*
 * Writes a TurboParameter to a device, once per subscription. call serializes the parameter with
 * RkFieldConverter.entity2bytes, frames it as command 20, and queues a BleRequest. That request
 * emits the parsed ConfigResult as one onNext followed by onCompleted, or reports errors through
 * onError. It shares the service's auth code creator and is registered in allRequest under key
 * before it joins mRequestQueue.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class SetTurboParameterOnSubscribe implements Observable.OnSubscribe<ConfigResult> {
    /**
     * Serialized afresh in each call, so a later subscription sends the field values the object
     * holds at that time.
     */
    final TurboParameter turboParameter;
    final Rk410ApiServiceImpl service;
    final String address;
    final String key;

    SetTurboParameterOnSubscribe(Rk410ApiServiceImpl service, String address, TurboParameter turboParameter, String key) {
        this.service = service;
        this.address = address;
        this.turboParameter = turboParameter;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super ConfigResult> subscriber) {
        try {
            // If the target lookup or entity2bytes throws, the outer catch sends the exception to
            // onError, and no request is registered or queued.
            String device = BleTarget.of(address,
                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // command 20 with the serialized turbo parameter as payload
            byte[] send = FrameCodec.paramFrame(0x01, 20,
                    RkFieldConverter.entity2bytes(turboParameter));

            final BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(1,
                    device, send,
                    (ConfigResult response) -> {
                        subscriber.onNext(response);
                        subscriber.onCompleted();
                    }, subscriber::onError);

            request.setAuthCodeCreator(service.mAuthCodeCreator);
            request.setResponseDataParser(response -> {
                ConfigResult result = null;
                try {
                    // The result is converted from response.data as is, without the FrameCodec.paramPayload step the read
                    // commands apply.
                    result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    // On a conversion failure the subscriber gets a ParseError wrapping the cause,
                    // and the parser returns null.
                    subscriber.onError(new ParseError(e));
                }
                return result;
            });

            // Locked on allRequest itself, as in the other request builders, because the map is
            // shared through the service.
            synchronized (service.allRequest) {
                service.allRequest.put(key, request);
            }
            service.mRequestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
