/*
 * Sends one command frame to the characteristic at the given device address each time it is
 * subscribed to, and emits the decoded RemoteControlResult as a single-item stream. On subscribe
 * it builds a request with success and error callbacks wired to the subscriber. It attaches the
 * service's auth code creator and a parser that maps response bytes into a result object. It then
 * records the request under the key in the service's shared request map and queues it.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ImmediateBleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4103ApiServiceImpl$2 implements Observable.OnSubscribe<RemoteControlResult> {
    final Rk4103ApiServiceImpl service;
    final String address;
    /**
     * Key under which this subscription's request is stored in the service's allRequest map.
     */
    final String key;

    Rk4103ApiServiceImpl$2(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String str, String str2) {
        this.service = rk4103ApiServiceImpl;
        this.address = str;
        this.key = str2;
    }

    @Override
    public void call(Subscriber<? super RemoteControlResult> subscriber) {
        String url = BleTarget.of(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC);
        byte[] vin = FrameCodec.commandFrame(17);
        // Emits the one result and then completes, so each subscription yields exactly one item.
        p.b<RemoteControlResult> listener = (RemoteControlResult result) -> {
            subscriber.onNext(result);
            subscriber.onCompleted();
        };
        p.a errorListener = subscriber::onError;
        BleRequest<RemoteControlResult> request = new ImmediateBleRequest<>(1, url, vin, listener, errorListener);
        request.setAuthCodeCreator(this.service.mAuthCodeCreator);
        // Fills a new RemoteControlResult from the response payload. If conversion fails, the
        // subscriber gets a ParseError and the parser returns null.
        request.setResponseDataParser((BleResponse response) -> {
            RemoteControlResult remoteControlResult = null;
            try {
                remoteControlResult = RkFieldConverter.bytes2entity(new RemoteControlResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                ex.printStackTrace();
                subscriber.onError(new ParseError(ex));
            }
            return remoteControlResult;
        });
        // allRequest belongs to the service and is shared across subscriptions, so the put is done
        // while holding its monitor.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, request);
        }
        // Queued only after it is registered, so the map entry already exists when the queue
        // starts handling the request.
        this.service.mRequestQueue.add(request);
    }
}
