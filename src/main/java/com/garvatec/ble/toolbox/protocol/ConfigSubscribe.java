/*
 * Builds and queues a BLE request that fetches a ConfigResult from a device and hands it to an
 * RxJava subscriber. On each subscription it targets the write-param characteristic at the given
 * address, sends a command frame, decodes the response bytes into a ConfigResult, and emits the
 * result followed by completion, or an error. The request is stored in the service's shared
 * allRequest map under the key before it is added to the service's request queue.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class ConfigSubscribe implements Observable.OnSubscribe<ConfigResult> {
    final Rk410ApiServiceImpl service;
    final String address;
    final String key;

    ConfigSubscribe(Rk410ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super ConfigResult> subscriber) {
        try {
            // Combines the device address with the sync-data service and write-param
            // characteristic constants into one target path.
            String characteristicPath = BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            p.b listener = new p.b() {
                @Override
                public void onResponse(Object response) {
                    // The cast matches the object returned by the response parser set below.
                    subscriber.onNext((ConfigResult) response);
                    subscriber.onCompleted();
                }
            };
            p.a errorListener = new p.a() {
                @Override
                public void onErrorResponse(BleError error) {
                    subscriber.onError(error);
                }
            };
            // Only a command argument is passed to FrameCodec.commandFrame, with no payload. No retry policy is set,
            // so whatever default BleRequest carries applies.
            BleRequest request = new BleRequest<>(1, characteristicPath, FrameCodec.commandFrame(1), listener, errorListener);
            // The auth code creator comes from the service, so every request built here uses the
            // same one.
            request.setAuthCodeCreator(service.mAuthCodeCreator);
            request.setResponseDataParser(new ResponseDataParser() {
                @Override
                public Object parse(BleResponse response) {
                    ConfigResult configResult = null;
                    try {
                        // Fills a new ConfigResult from the raw response bytes.
                        configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
                    } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                        e.printStackTrace();
                        // A decode failure reaches the subscriber as a ParseError, and null is
                        // returned.
                        subscriber.onError(new ParseError(e));
                    }
                    return configResult;
                }
            });
            // Locking on allRequest keeps the put from racing with other threads that use the same
            // map.
            synchronized (service.allRequest) {
                service.allRequest.put(key, request);
            }
            service.mRequestQueue.add(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }
}
