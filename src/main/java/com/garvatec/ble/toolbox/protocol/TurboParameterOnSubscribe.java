package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits one TurboParameter per subscription, reading through the same characteristic that
 * ConfigOnSubscribe writes to.
 */
class TurboParameterOnSubscribe implements Observable.OnSubscribe<TurboParameter> {
    final Rk4102ApiServiceImpl service;
    final String address;
    final String key;
    TurboParameterOnSubscribe(Rk4102ApiServiceImpl service, String address, String key){
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super TurboParameter> subscriber) {
        String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // Unlike ConfigOnSubscribe, which passes 1, 21 and a payload, this passes 0, 20 and no
        // payload.
        byte[] message = l.a(0, 20, null);
        BleRequest<TurboParameter> request = new BleRequest<>(
                1,
                url,
                message,
                (TurboParameter parameter) -> {
                    subscriber.onNext(parameter);
                    subscriber.onCompleted();
                },
                subscriber::onError
        );

        request.setAuthCodeCreator(service.mAuthCodeCreator);
        /**
         * 设置RequestPacket的字段解析器
         */
        request.setResponseDataParser(response -> {
            // Remains null if conversion throws; the subscriber has then already received a
            // ParseError.
            TurboParameter result = null;
            try {
                // The raw response goes through l.a before conversion, unlike the other parsers,
                // which convert response.a directly.
                result = RkFieldConverter.bytes2entity(new TurboParameter(), l.a(response.a));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return result;
        });
        // Lock on the shared map so concurrent subscriptions don't corrupt it; a duplicate key
        // overwrites.
        synchronized (service.allRequest){
            service.allRequest.put(key, request);
        }
        service.mRequestQueue.a(request);
    }
}
