package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads the sync data characteristic and emits the parsed vehicle status.
 */
class VehicleStatusOnSubscribe implements Observable.OnSubscribe<VehicleStatus> {
    final String key;
    final String address;
    final Rk4102ApiServiceImpl service;

    VehicleStatusOnSubscribe(Rk4102ApiServiceImpl service, String address, String key) {
        this.key = key;
        this.address = address;
        this.service = service;
    }

    @Override
    public void call(final Subscriber<? super VehicleStatus> subscriber) {
        String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_SYNCDATA);
        // No payload is passed, unlike the key function commands, and the type argument is 0
        // rather than 1. On success the subscriber gets one value and then completion.
        BleRequest<VehicleStatus> lockRequest = new BleRequest<>(0, url, null,
                result -> {
                    subscriber.onNext(result);
                    subscriber.onCompleted();
                },
                subscriber::onError);

        lockRequest.setAuthCodeCreator(service.mAuthCodeCreator);
        // A new VehicleStatus is filled from the response bytes each time. If conversion throws,
        // the subscriber gets a ParseError and the parser returns null.
        ResponseDataParser dataParser = responseData -> {
            VehicleStatus vehicleStatus = null;
            try {
                vehicleStatus = RkFieldConverter.bytes2entity(new VehicleStatus(), responseData.a);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return vehicleStatus;
        };
        lockRequest.setResponseDataParser(dataParser);
        // Other code that locks this same map cannot interleave with the put. An earlier request
        // under the same key is replaced.
        synchronized (service.allRequest) {
            service.allRequest.put(key, lockRequest);
        }
        // The request is queued only after it is registered under the key, so it is already in the
        // map when the queue first handles it.
        service.mRequestQueue.a(lockRequest);
    }
}
