package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits one ConfigResult for a write of the speed parameter, then completes. Each subscription
 * builds and queues its own request.
 */
class SetSpeedParameterOnSubscribe implements Observable.OnSubscribe<ConfigResult> {

    final Rk4103ApiServiceImpl apiService;
    final String address;
    final SpeedParameter speedParameter;
    final String key;

    SetSpeedParameterOnSubscribe(Rk4103ApiServiceImpl apiService, String address, SpeedParameter param, String key) {
        this.apiService = apiService;
        this.address = address;
        this.speedParameter = param;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> subscriber) {
        try {
            // Speed read and write both target the same service and characteristic; only the frame
            // built below tells them apart.
            String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            //设置车速参数
            byte[] config = RkFieldConverter.entity2bytes(speedParameter);

            //封装请求数据结构
            byte[] frameData = l.a(1, 19, config);

            // Success and failure come back through the listener classes, which end this
            // subscriber's stream.
            BleRequest<ConfigResult> request = new BleRequest<>(1, url, frameData,
                    SetSpeedParameterResponseListener.create(subscriber),
                    SetSpeedParameterErrorListener.create(subscriber));
            request.setAuthCodeCreator(apiService.mAuthCodeCreator);
            // The reply is mapped directly onto ConfigResult. If conversion fails, a ParseError is
            // sent and the parser returns null.
            request.setResponseDataParser(response -> {
                ConfigResult configResult = null;
                try {
                    configResult = RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    subscriber.onError(new ParseError(e));
                }

                return configResult;
            });

            // allRequest is shared with other callers, so inserts are locked on the map itself. A
            // request already stored under the same key is replaced.
            synchronized (apiService.allRequest) {
                apiService.allRequest.put(key, request);
            }
            // Queued only after it is registered, so the request can be found by key once it runs.
            apiService.mRequestQueue.a(request);
        } catch (Exception e) {
            e.printStackTrace();
            subscriber.onError(e);
        }
    }

    /**
     * Static so the response listener can finish the stream without holding this instance.
     */
    static void onConfigResult(Subscriber subscriber, ConfigResult res) {
        subscriber.onNext(res);
        subscriber.onCompleted();
    }
}
