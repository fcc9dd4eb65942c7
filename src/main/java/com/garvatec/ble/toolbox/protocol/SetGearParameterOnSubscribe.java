package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits one ConfigResult for a write of the gear parameter, then completes. Each subscription
 * queues a new request.
 */
class SetGearParameterOnSubscribe implements Observable.OnSubscribe<ConfigResult> {

    final GearParameter gearParameter;
    final Rk4103ApiServiceImpl apiService;
    final String address;
    final String key;

    SetGearParameterOnSubscribe(Rk4103ApiServiceImpl apiService, String address, GearParameter param, String key) {
        this.apiService = apiService;
        this.address = address;
        this.gearParameter = param;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            // Same service and characteristic as the speed writes; the code 14 in the frame
            // selects gear.
            String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            //设置档位参数
            byte[] config = RkFieldConverter.entity2bytes(gearParameter);

            // Code 14 with a leading 1 marks a gear write carrying the converted parameter bytes.
            byte[] frameData = l.a(1, 14, config);

            BleRequest<ConfigResult> request = new BleRequest<>(1, url, frameData,
                    SetGearParameterResponseListener.create(subscriber),
                    SetGearParameterErrorListener.create(subscriber));
            request.setAuthCodeCreator(apiService.mAuthCodeCreator);
            // The reply maps straight onto ConfigResult. A conversion failure sends ParseError and
            // yields null.
            request.setResponseDataParser(response -> {
                ConfigResult ret = null;
                try {
                    ret = RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }

                return ret;
            });

            // Inserts into the shared map are locked on the map. Reusing a key replaces the older
            // request.
            synchronized (apiService.allRequest) {
                apiService.allRequest.put(key, request);
            }
            apiService.mRequestQueue.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * Called by SetGearParameterResponseListener to emit the result and complete.
     */
    static void onConfigResult(Subscriber subscriber, ConfigResult res) {
        subscriber.onNext(res);
        subscriber.onCompleted();
    }
}
