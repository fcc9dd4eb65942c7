package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads one remote-controller entry by index; the index is cast to a byte, so values above 255
 * wrap.
 */
class RemoteControllerOnSubscribe implements Observable.OnSubscribe<RemoteController> {
    final Rk4103ApiServiceImpl service;
    final String address;
    final String key;
    final int index;

    RemoteControllerOnSubscribe(Rk4103ApiServiceImpl service,
                                String address, int index, String key) {
        this.service = service;
        this.address = address;
        this.index = index;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super RemoteController> subscriber) {
        String url = f.a(
                address,
                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                CGGattAttributes.SPIRIT_WRT_PARAM);
        // Read of command 0x0c (first argument 0) with the index as the single payload byte, e.g.
        // index 2 gives {2}.
        byte[] data = l.a(0, 0x0c, new byte[]{(byte) index});
        p.b listener = result -> {
            subscriber.onNext((RemoteController) result);
            subscriber.onCompleted();
        };
        p.a errorListener = subscriber::onError;
        final BleRequest<RemoteController> request = new BleRequest<>(
                1, url, data, listener, errorListener);
        request.setAuthCodeCreator(service.mAuthCodeCreator);
        // Response bytes go through l.a before conversion; on failure ParseError is sent and null
        // returned.
        request.setResponseDataParser(response -> {
            RemoteController value = null;
            try {
                value = RkFieldConverter.bytes2entity(
                        new RemoteController(), l.a(response.a));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return value;
        });
        // Put under the lock since the map is shared between subscriptions.
        synchronized (service.allRequest) {
            service.allRequest.put(key, request);
        }
        service.mRequestQueue.a(request);
    }


}
