package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Sends one config write whose payload is built from open and emits the ConfigResult reply.
 */
class ConfigOnSubscribe implements Observable.OnSubscribe<ConfigResult> {
    final Rk4102ApiServiceImpl service;
    final String address;
    final String key;
    final boolean open;

    ConfigOnSubscribe(Rk4102ApiServiceImpl service, String address, boolean open, String key) {
        this.service = service;
        this.address = address;
        this.open = open;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> subscriber) {
        // Any failure while building or queuing the request is passed to onError instead of being
        // thrown from subscribe.
        try {
            String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            byte[] message = l.a(
                    1,
                    21,
                    l.a(l.a(open))
            );

            BleRequest<ConfigResult> request = new BleRequest<>(
                    1,
                    url,
                    message,
                    (ConfigResult result) -> {
                        subscriber.onNext(result);
                        subscriber.onCompleted();
                    },
                    subscriber::onError
            );

            request.setAuthCodeCreator(service.mAuthCodeCreator);

            /**
             * 设置RequestPacket的字段解析器
             */
            request.setResponseDataParser(response -> {
                // Null here means parsing failed and onError has already been sent.
                ConfigResult result = null;
                try {
                    result = RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                return result;
            });

            // Register before queuing so the response handler can match the request by key.
            synchronized (service.allRequest) {
                service.allRequest.put(key, request);
            }

            service.mRequestQueue.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
