package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.GpsParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import java.util.Arrays;

import rx.Observable;
import rx.Subscriber;

/**
 * Observable source that reads the GPS parameter block from the device at this address and emits
 * it once; the request is stored under key in allRequest before it is queued.
 */
class Rk4103ApiServiceImpl$34 implements Observable.OnSubscribe<GpsParameter> {
    final Rk4103ApiServiceImpl service;
    final String address;
    final String key;

    Rk4103ApiServiceImpl$34(Rk4103ApiServiceImpl service, String address, String key) {
        this.service = service;
        this.address = address;
        this.key = key;
    }

    public void call(Subscriber<? super GpsParameter> subscriber) {
        try {
            String target = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            byte[] data = l.a(0, 21, null);
            // The parser's result reaches this callback and is cast to GpsParameter; the stream
            // then completes, so at most one value is ever emitted.
            BleRequest request = new BleRequest(1, target, data, (p.b) response -> {
                subscriber.onNext((GpsParameter) response);
                subscriber.onCompleted();
            }, (p.a) error -> {
                subscriber.onError(error);
            });
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser((ResponseDataParser) response -> {
                GpsParameter gpsParameter = null;

                try {
                    // the first three bytes of the response are not part of the parameter block
                    gpsParameter = (GpsParameter) RkFieldConverter.bytes2entity(new GpsParameter(), (byte[]) Arrays.copyOfRange(response.a, 3, response.a.length));
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                    // A parse failure reports the error but still returns null, so the success
                    // callback may get null unless the request layer filters it.
                    subscriber.onError(new ParseError(e1));
                } catch (RkFieldException e1) {
                    e1.printStackTrace();
                    subscriber.onError(new ParseError(e1));
                } catch (FieldConvertException e1) {
                    e1.printStackTrace();
                    subscriber.onError(new ParseError(e1));
                }

                return gpsParameter;
            });
            // The map is shared by every request method of the service, so writes lock on it.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, request);
            }

            this.service.mRequestQueue.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }

    }
}
