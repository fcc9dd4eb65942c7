/*
 * Reads fault data from a BLE device and emits it as one Fault. On subscription, a request of type
 * 0 with no payload is built for the fault-data characteristic. Its response listener emits the
 * value and completes, and errors go straight to the subscriber. Reply bytes are converted into a
 * Fault. The request is registered in the owner's `allRequest` map under `key` and then queued.
 * Setup has no surrounding try, so exceptions thrown while building the request propagate out of
 * `call`.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.Fault;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

class FaultOnSubscribe implements rx.Observable.OnSubscribe<Fault> {
    final String key;
    final String address;
    final Rk410ApiServiceImpl owner;

    FaultOnSubscribe(Rk410ApiServiceImpl owner, String address, String key) {
        this.owner = owner;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final rx.Subscriber<? super Fault> subscriber) {
        String url = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_FAULTDATA);
        // No payload is sent, so `data` is null.
        BleRequest request = new BleRequest<Fault>(0, url, null, response -> {
            subscriber.onNext(response);
            subscriber.onCompleted();
        }, subscriber::onError);
        request.setAuthCodeCreator(owner.mAuthCodeCreator);
        // If conversion fails, the subscriber gets a ParseError and the parser returns null.
        request.setResponseDataParser(response -> {
            try {
                return RkFieldConverter.bytes2entity(new Fault(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return null;
        });
        // The map is shared with the owner, so the put is locked on it.
        synchronized (owner.allRequest) {
            owner.allRequest.put(key, request);
        }
        owner.mRequestQueue.add(request);
    }

}
