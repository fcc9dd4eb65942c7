package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscription body that reads the ElectricMachineParameter back; the same characteristic as the
 * write is used, with 0 in place of 1 and no payload.
 */
class Rk4103ApiServiceImpl$18 implements Observable.OnSubscribe<ElectricMachineParameter> {
    final Rk4103ApiServiceImpl service;
    final String address;
    final String key;

    Rk4103ApiServiceImpl$18(Rk4103ApiServiceImpl rk4103ApiServiceImpl, String str, String str2) {
        this.service = rk4103ApiServiceImpl;
        this.address = str;
        this.key = str2;
    }

    @Override
    public void call(Subscriber<? super ElectricMachineParameter> subscriber) {
        // Unlike the write path there is no surrounding try, so an exception while building the
        // request propagates to the caller of call instead of going to onError.
        BleRequest<ElectricMachineParameter> request = new BleRequest<>(1, f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), l.a(0, 2, null), (ElectricMachineParameter result) -> {
            subscriber.onNext(result);
            subscriber.onCompleted();
        }, subscriber::onError);
        request.setAuthCodeCreator(this.service.mAuthCodeCreator);
        request.setResponseDataParser((e response) -> {
            ElectricMachineParameter electricMachineParameter = null;
            try {
                // The response bytes pass through l.a before conversion, whereas the write path
                // converts response.a directly.
                electricMachineParameter = RkFieldConverter.bytes2entity(new ElectricMachineParameter(), l.a(response.a));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                ex.printStackTrace();
                subscriber.onError(new ParseError(ex));
            }
            return electricMachineParameter;
        });
        // Stored under key before queueing so the entry exists as soon as the request can run.
        synchronized (this.service.allRequest) {
            this.service.allRequest.put(this.key, request);
        }
        this.service.mRequestQueue.a(request);
    }
}
