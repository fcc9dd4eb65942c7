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
 * Writes one remote-controller entry; errors anywhere while building or queueing the request go to
 * onError instead of escaping call.
 */
class SetRemoteControllerOnSubscribe implements Observable.OnSubscribe<ConfigResult> {
    final Rk4103ApiServiceImpl service;
    final String address;
    final String key;
    final RemoteController remoteController;

    SetRemoteControllerOnSubscribe(Rk4103ApiServiceImpl service,
                                   String address, RemoteController remoteController, String key) {
        this.service = service;
        this.address = address;
        this.remoteController = remoteController;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            String url = f.a(
                    address,
                    CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                    CGGattAttributes.SPIRIT_WRT_PARAM);
            // First argument 1 marks a write of command 0x0c, the read counterpart used by
            // RemoteControllerOnSubscribe; entity2bytes can throw, which the outer catch turns
            // into onError.
            byte[] data = l.a(1, 0x0c, RkFieldConverter.entity2bytes(remoteController));
            p.b listener = result -> {
                subscriber.onNext((ConfigResult) result);
                subscriber.onCompleted();
            };
            p.a errorListener = subscriber::onError;
            final BleRequest<ConfigResult> request = new BleRequest<>(
                    1, url, data, listener, errorListener);
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            // A conversion failure reports ParseError and returns null.
            request.setResponseDataParser(response -> {
                ConfigResult value = null;
                try {
                    value = RkFieldConverter.bytes2entity(
                            new ConfigResult(), response.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }
                return value;
            });
            // Registering under the key lets the request be looked up later; an existing entry
            // with the same key is overwritten.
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
