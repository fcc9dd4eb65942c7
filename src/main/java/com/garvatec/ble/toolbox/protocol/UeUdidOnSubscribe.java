package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UeUDID;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads a UDID of the given type; the type is cast to a byte, so only its low 8 bits reach the
 * device.
 */
class UeUdidOnSubscribe implements Observable.OnSubscribe<UeUDID> {
    final Rk4103ApiServiceImpl service;
    final String address;
    final String key;
    final int type;

    UeUdidOnSubscribe(Rk4103ApiServiceImpl service,
                      String address, int type, String key) {
        this.service = service;
        this.address = address;
        this.type = type;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super UeUDID> subscriber) {
        String url = f.a(
                address,
                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                CGGattAttributes.SPIRIT_WRT_PARAM);
        // Command 242 read (first argument 0) with the type as the sole payload byte, e.g. type 3
        // gives payload {3}.
        byte[] data = l.a(0,242, new byte[]{(byte) type});
        p.b listener = result -> {
            subscriber.onNext((UeUDID) result);
            subscriber.onCompleted();
        };
        p.a errorListener = subscriber::onError;
        final BleRequest<UeUDID> request = new BleRequest<>(
                1, url, data, listener, errorListener);
        request.setAuthCodeCreator(service.mAuthCodeCreator);
        // The response bytes pass through l.a before conversion; the stored origin bytes are
        // produced by a second l.a call on the same input.
        request.setResponseDataParser(response -> {
            UeUDID value = null;
            try {
                value = RkFieldConverter.bytes2entity(
                        new UeUDID(), l.a(response.a));
                value.setOriginBytes(l.a(response.a));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                // The subscriber is failed here but null is still returned to the request.
                subscriber.onError(new ParseError(e));
            }
            return value;
        });
        synchronized (service.allRequest) {
            service.allRequest.put(key, request);
        }
        service.mRequestQueue.a(request);
    }


}
