package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe action that writes an ElectricMachineParameter to the device over BLE and emits the
 * ConfigResult the device returns. It emits exactly one value and then completes, or it signals an
 * error.
 */
class Rk4102ApiServiceImpl$16 implements Observable.OnSubscribe<ConfigResult> {
    final Rk4102ApiServiceImpl service;
    final String address;
    final ElectricMachineParameter electricMachineParameter;
    final String key;

    Rk4102ApiServiceImpl$16(final Rk4102ApiServiceImpl rk4102ApiService, final String str, final ElectricMachineParameter electricMachineParameter, final String str2) {
        this.service = rk4102ApiService;
        this.address = str;
        this.electricMachineParameter = electricMachineParameter;
        this.key = str2;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            String urlConfig = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // The parameter entity is serialized before any request exists. A conversion failure
            // is therefore caught below and reported through onError, and nothing is queued.
            byte[] body = l.a(1, 2, RkFieldConverter.entity2bytes(this.electricMachineParameter));
            p.b listener = result -> {
                subscriber.onNext((ConfigResult) result);
                subscriber.onCompleted();
            };
            p.a errorListener = subscriber::onError;
            BleRequest request = new BleRequest<ConfigResult>(1, urlConfig, body, listener, errorListener);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(this.responseParser(subscriber));
            // allRequest is shared across subscriptions, so the insert is guarded by its own
            // monitor. An existing request under the same key is replaced.
            synchronized (this.service.allRequest) {
                this.service.allRequest.put(this.key, request);
            }
            // The request is enqueued only after it is registered under its key. This lets the
            // service find it by key while it is in flight.
            this.service.mRequestQueue.a(request);
        } catch (final Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * A parse failure reports a ParseError to the subscriber and returns null. The raw response
     * bytes are mapped onto a new ConfigResult without further decoding.
     */
    private ResponseDataParser responseParser(final Subscriber<? super ConfigResult> subscriber) {
        return response -> {
            try {
                return RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                final Exception e = ex;
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                return null;
            }
        };
    }

}
