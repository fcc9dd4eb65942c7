package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Reads the vehicle status characteristic of one device and emits a single VehicleStatus, then
 * completes, for each subscription.
 */
class VehicleStatusOnSubscribe implements rx.Observable.OnSubscribe<VehicleStatus> {
    final String key;
    final String address;
    final Rk410ApiServiceImpl owner;

    VehicleStatusOnSubscribe(Rk410ApiServiceImpl owner, String address, String key) {
        this.owner = owner;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final rx.Subscriber<? super VehicleStatus> subscriber) {
        String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_SYNCDATA);
        BleRequest request = new BleRequest<VehicleStatus>(0, url, null, response -> {
            subscriber.onNext(response);
            subscriber.onCompleted();
        }, subscriber::onError);
        request.setAuthCodeCreator(owner.mAuthCodeCreator);
        request.setResponseDataParser(response -> {
            try {
                return RkFieldConverter.bytes2entity(new VehicleStatus(), response.a);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                // A parse failure is reported here as ParseError, and the parser still returns
                // null to the request.
                subscriber.onError(new ParseError(e));
            }
            return null;
        });
        // allRequest is locked while the request is stored under key; a later request with the
        // same key replaces this one in the map.
        synchronized (owner.allRequest) {
            owner.allRequest.put(key, request);
        }
        // Registering before queueing keeps the request findable by key once it can run.
        owner.mRequestQueue.a(request);
    }

}
