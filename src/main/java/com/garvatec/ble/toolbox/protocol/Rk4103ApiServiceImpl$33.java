package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;
import com.garvatec.upgrade.utils.ParamUtils;

import rx.Observable;
import rx.Subscriber;

/**
 * Sends a GPS on or off setting for imei and emits the device's ConfigResult.
 */
class Rk4103ApiServiceImpl$33 implements Observable.OnSubscribe<ConfigResult> {
    final String address;
    final String imei;
    final String key;
    final boolean open;
    final Rk4103ApiServiceImpl service;

    Rk4103ApiServiceImpl$33(Rk4103ApiServiceImpl service, String address, String imei, boolean open, String key) {
        this.service = service;
        this.address = address;
        this.imei = imei;
        this.open = open;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super ConfigResult> subscriber) {
        // Wrapped in try so failures while building the payload or request arrive at onError
        // rather than propagating.
        try {
            String url = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Code 21 with first argument 1 marks a write; the payload comes from ParamUtils built
            // from imei and open.
            byte[] data = l.a(1, 21, ParamUtils.getGpsStatusParamsBytes(this.imei, this.open));
            BleRequest<ConfigResult> request = new BleRequest<>(1, url, data, configResult -> {
                subscriber.onNext(configResult);
                subscriber.onCompleted();
            }, subscriber::onError);
            request.setAuthCodeCreator(this.service.mAuthCodeCreator);
            request.setResponseDataParser(responseData -> {
                ConfigResult result;
                try {
                    // Raw response bytes map straight into ConfigResult, with no l.a step.
                    result = RkFieldConverter.bytes2entity(new ConfigResult(), responseData.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                    // After reporting ParseError the parser returns null, which the success
                    // listener may then receive.
                    result = null;
                }
                return result;
            });
            // Stored under key before queueing so the request can be looked up while pending; the
            // same key replaces the old entry.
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
