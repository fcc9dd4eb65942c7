package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.a;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Sends the call-and-message parameter to the device and emits one ConfigResult, then completes.
 * All work happens on each subscribe, so every subscription queues a new request.
 */
class Rk4103ApiServiceImpl$23 implements Observable.OnSubscribe<ConfigResult> {
    final String address;
    final String key;
    final Rk4103ApiServiceImpl service;
    final CallAndMsgParameter callAndMsgParameter;

    Rk4103ApiServiceImpl$23(Rk4103ApiServiceImpl service, String p_addr, CallAndMsgParameter parameter, String key)
    {
        this.service = service;
        this.address = p_addr;
        this.callAndMsgParameter = parameter;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> call)
    {
        try
        {
            String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            byte[] body = l.a(1, 0x18, a.a
                    (callAndMsgParameter));
            BleRequest<ConfigResult> request = new BleRequest<>(1, url,
                    body, (ConfigResult t) -> {
                call.onNext(t);
                call.onCompleted();
            }, call::onError);
            request.setAuthCodeCreator(service.mAuthCodeCreator);

            request.setResponseDataParser(respData -> {
                ConfigResult result = null;

                try
                {
                    result = RkFieldConverter.bytes2entity
                            (new ConfigResult(),
                                    respData.a);
                }
                catch (IllegalAccessException|RkFieldException|FieldConvertException e)
                {
                    e.printStackTrace();
                    // On a parse failure the subscriber is failed here and null is returned, so
                    // the success listener may still be handed null afterwards.
                    call.onError(new ParseError(e));
                }

                return result;
            });
            // The map is shared by all request builders, so puts are guarded by its own monitor; a
            // second request with the same key replaces the first entry.
            synchronized (service.allRequest)
            {
                service.allRequest.put(key, request);
            }
            service.mRequestQueue.a(request);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            call.onError(e);
        }
    }
}
