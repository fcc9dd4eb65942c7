package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ImmediateBleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Sends a remote-control command on the key-function characteristic and emits one
 * RemoteControlResult.
 */
class RemoteControlOnSubscribe implements Observable.OnSubscribe<RemoteControlResult> {

    final Rk4103ApiServiceImpl apiService;
    final String address;
    final String key;

    RemoteControlOnSubscribe(Rk4103ApiServiceImpl apiService, String address, String key) {
        this.apiService = apiService;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super RemoteControlResult> subscriber) {

        String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
        // The frame is built from the single value 1, with no payload converted from an entity.
        byte[] frameData = l.a(1);

        // Uses ImmediateBleRequest rather than a plain BleRequest, unlike the parameter requests.
        BleRequest<RemoteControlResult> request = new ImmediateBleRequest<>(1, url, frameData,
                RemoteControlResponseListener.create(subscriber),
                RemoteControlErrorListener.create(subscriber));
        request.setAuthCodeCreator(apiService.mAuthCodeCreator);
        // The reply maps directly onto RemoteControlResult. A failure sends ParseError and returns
        // null.
        request.setResponseDataParser(response -> {
            RemoteControlResult remoteControlResult = null;
            try {
                remoteControlResult = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.a);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }

            return remoteControlResult;
        });
        // Locked on the shared map. A request with the same key is replaced.
        synchronized (apiService.allRequest) {
            apiService.allRequest.put(key, request);
        }
        // No try/catch here, so exceptions while building escape from call.
        apiService.mRequestQueue.a(request);
    }

    static void onRemoteControlResult(Subscriber subscriber, RemoteControlResult result) {
        subscriber.onNext(result);
        subscriber.onCompleted();
    }
}
