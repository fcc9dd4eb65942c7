package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads the speed parameter. The frame has no payload and uses code 19, like the write, but with 0
 * instead of 1 as the first argument.
 */
class GetSpeedParameterOnSubscribe implements Observable.OnSubscribe<SpeedParameter> {

    final Rk4103ApiServiceImpl apiService;
    final String address;
    final String key;

    GetSpeedParameterOnSubscribe(Rk4103ApiServiceImpl apiService, String address, String key) {
        this.apiService = apiService;
        this.address = address;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super SpeedParameter> subscriber) {

        String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        byte[] frameData = l.a(0, 19, null);

        BleRequest<SpeedParameter> request = new BleRequest<>(1, url, frameData,
                GetSpeedParameterResponseListener.create(subscriber),
                GetSpeedParameterErrorListener.create(subscriber));
        request.setAuthCodeCreator(apiService.mAuthCodeCreator);

        request.setResponseDataParser(response -> {
            SpeedParameter speedParameter = null;

            try {
                // Unlike the write replies, the reply bytes pass through l.a before being
                // converted into SpeedParameter.
                byte[] data = l.a(response.a);
                speedParameter = RkFieldConverter.bytes2entity(new SpeedParameter(), data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                // On a conversion failure, ParseError is sent and null is returned as the parsed
                // value.
                subscriber.onError(new ParseError(e));
            }

            return speedParameter;
        });
        // Locked on the shared map. An earlier request with the same key is replaced.
        synchronized (apiService.allRequest) {
            apiService.allRequest.put(key, request);
        }
        apiService.mRequestQueue.a(request);
    }

    static void onSpeedParameterResponse(Subscriber subscriber, SpeedParameter parameter) {
        subscriber.onNext(parameter);
        subscriber.onCompleted();
    }
}
