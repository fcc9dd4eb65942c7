package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.d;
import com.garvatec.ble.f;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads the turbo parameter with command 20; shares the command number with the set request,
 * differing only in the first argument.
 */
class TurboParameterOnSubscribe implements Observable.OnSubscribe<TurboParameter> {
    final Rk410ApiServiceImpl service;
    final String address;
    final String key;

    TurboParameterOnSubscribe(Rk410ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super TurboParameter> subscriber) {
        String device = f.a(address,
                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // command 20 without payload: reads the turbo parameter
        byte[] send = d.a(0x00, 20, null);

        final BleRequest<TurboParameter> request = new BleRequest<>(1, device, send,
                (TurboParameter response) -> {
                    subscriber.onNext(response);
                    subscriber.onCompleted();
                }, subscriber::onError);

        request.setAuthCodeCreator(service.mAuthCodeCreator);
        // Failures in conversion are reported as ParseError and yield null rather than a partial
        // TurboParameter.
        request.setResponseDataParser(response -> {
            TurboParameter parameter = null;
            try {
                // The payload goes through d.a before field conversion, matching the gear
                // parameter read.
                parameter = RkFieldConverter.bytes2entity(new TurboParameter(), d.a(response.a));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return parameter;
        });

        // Registration happens before queueing so a reply can be matched to key.
        synchronized (service.allRequest) {
            service.allRequest.put(key, request);
        }
        service.mRequestQueue.a(request);
    }
}
