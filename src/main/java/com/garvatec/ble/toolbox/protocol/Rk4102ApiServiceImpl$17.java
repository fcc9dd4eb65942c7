package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe action that reads the ElectricMachineParameter from the device. It uses the same
 * service and characteristic as the write, with the first argument of l.a set to 0 and no payload.
 */
class Rk4102ApiServiceImpl$17 implements Observable.OnSubscribe<ElectricMachineParameter> {
    final Rk4102ApiServiceImpl service;
    final String address;
    final String key;

    Rk4102ApiServiceImpl$17(final Rk4102ApiServiceImpl rk4102ApiService, final String str, final String str2) {
        this.service = rk4102ApiService;
        this.address = str;
        this.key = str2;
    }

    @Override
    public void call(Subscriber<? super ElectricMachineParameter> subscriber) {
        // This method has no try/catch, unlike the write variants. An exception thrown while
        // building or queueing the request propagates to the caller instead of reaching onError.
        String urlConfig = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        byte[] body = l.a(0, 2, null);
        p.b listener = result -> {
            subscriber.onNext((ElectricMachineParameter) result);
            subscriber.onCompleted();
        };
        p.a errorListener = subscriber::onError;
        BleRequest request = new BleRequest<ElectricMachineParameter>(1, urlConfig, body, listener, errorListener);
        request.setAuthCodeCreator(this.service.mAuthCodeCreator);
        request.setResponseDataParser(this.responseParser(subscriber));
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, request);
        }
        this.service.mRequestQueue.a(request);
    }

    /**
     * The response bytes are first passed through l.a before entity mapping, whereas the write
     * replies are mapped directly. On a conversion failure it emits a ParseError and returns null.
     */
    private ResponseDataParser responseParser(final Subscriber<? super ElectricMachineParameter> subscriber) {
        return response -> {
            try {
                return RkFieldConverter.bytes2entity(new ElectricMachineParameter(),
                        l.a(response.a));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                final Exception e = ex;
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
                return null;
            }
        };
    }

}
