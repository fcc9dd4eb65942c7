package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits one GearParameter read from the device at address, then completes; any parse failure goes
 * to onError.
 */
class Rk4103ApiServiceImpl$30 implements Observable.OnSubscribe<GearParameter> {
    final Rk4103ApiServiceImpl service;
    final String address;
    final String key;

    Rk4103ApiServiceImpl$30(Rk4103ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super GearParameter> subscriber) {
        final String url = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // Read command: first argument 0 with code 14 and no payload, unlike the writes which pass
        // 1 and a body.
        byte[] data = l.a(0, 14, null);
        BleRequest<GearParameter> request = new BleRequest<>(1, url, data, response -> {
            subscriber.onNext(response);
            subscriber.onCompleted();
        }, subscriber::onError);
        request.setAuthCodeCreator(this.service.mAuthCodeCreator);
        request.setResponseDataParser(responseData -> {
            GearParameter parameter;
            try {
                // Unlike the write results, the response bytes pass through l.a before mapping
                // into the entity.
                parameter = RkFieldConverter.bytes2entity(new GearParameter(), l.a(responseData.a));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                // After onError the parser still returns null, so the success listener may also
                // run; subscribers should tolerate onNext after an error.
                parameter = null;
            }
            return parameter;
        });
        // allRequest is locked on itself because other request builders share it; the same key
        // replaces any earlier entry.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, request);
        }
        this.service.mRequestQueue.a(request);
    }
}
