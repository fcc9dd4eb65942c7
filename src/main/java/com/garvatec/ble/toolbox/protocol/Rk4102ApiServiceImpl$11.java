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
 * Reads the RemoteController at index and emits it once.
 */
class Rk4102ApiServiceImpl$11 implements Observable.OnSubscribe<RemoteController> {

    final String address;
    final int index;
    final String key;
    final Rk4102ApiServiceImpl service;

    Rk4102ApiServiceImpl$11(Rk4102ApiServiceImpl service, String address, int index, String key)
    {
        this.service = service;this.address = address;this.index = index;this.key = key;
    }

    public void call(final Subscriber<? super RemoteController> subscriber) {

        String flag = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);

        // The index travels as a single byte, so values above 255 wrap; e.g. 257 is sent as 1.
        byte[] data = l.a(0, 12, new byte[]{(byte) index});
        BleRequest request = new BleRequest<RemoteController>(1, flag, data,
                (p.b) o -> {
                    subscriber.onNext((RemoteController) o);
                    subscriber.onCompleted();
                }, (p.a) subscriber::onError
        );

        request.setAuthCodeCreator(service.mAuthCodeCreator);
        // The payload passes through l.a before conversion, unlike the other requests here, which
        // hand e.a to bytes2entity directly.
        request.setResponseDataParser(e -> {
            RemoteController remoteController = null;
            try {
                remoteController = RkFieldConverter.<RemoteController>bytes2entity(new RemoteController(), l.a(e.a));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e1) {
                e1.printStackTrace();
                subscriber.onError(new ParseError(e1));
            }
            return remoteController;
        });

        // Registration under key comes before enqueueing; the same key overwrites an older entry.
        synchronized (service.allRequest)
        {
            service.allRequest.put(key, request);
        }
        service.mRequestQueue.a(request);
    }
}
