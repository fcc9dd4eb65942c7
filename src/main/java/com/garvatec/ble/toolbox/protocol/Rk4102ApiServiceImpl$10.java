package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Writes a RemoteController entry and emits the device's ConfigResult. Unlike the read paths, all
 * setup sits inside one try.
 */
class Rk4102ApiServiceImpl$10 implements Observable.OnSubscribe<ConfigResult> {

    final String address;
    final RemoteController remoteController;
    final String key;
    final Rk4102ApiServiceImpl service;

    Rk4102ApiServiceImpl$10(Rk4102ApiServiceImpl service, String address, RemoteController remoteController, String key)
    {
        this.service = service;this.address = address;this.remoteController = remoteController;this.key = key;
    }

    public void call(final Subscriber<? super ConfigResult> subscriber) {
        try {
            final String flag = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // entity2bytes can throw; the outer catch turns that into onError, and nothing is
            // registered or enqueued.
            final byte[] data = l.a(1, 12, RkFieldConverter.<RemoteController>entity2bytes(remoteController));

            BleRequest request = new BleRequest<ConfigResult>(1, flag, data,
                    (p.b) o -> {
                        subscriber.onNext((ConfigResult) o);
                        subscriber.onCompleted();

                    }, (p.a) subscriber::onError
            );

            request.setAuthCodeCreator(service.mAuthCodeCreator);
            // A parse failure both signals onError and returns null, as in the other requests.
            request.setResponseDataParser(e -> {
                ConfigResult result = null;
                try {
                    result = RkFieldConverter.<ConfigResult>bytes2entity(new ConfigResult(), e.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e1) {
                    e1.printStackTrace();
                    subscriber.onError(new ParseError(e1));
                }
                return result;
            });
            // Lock on allRequest so concurrent subscriptions don't race on the shared map.
            synchronized (service.allRequest)
            {
                service.allRequest.put(key, request);
            }
            service.mRequestQueue.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
