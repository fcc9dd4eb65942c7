package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Writes command 0x19 with the single payload byte 1 and emits the ConfigResult the device answers
 * with.
 */
class Rk4103ApiServiceImpl$24 implements Observable.OnSubscribe<ConfigResult>
{
    final String address;
    final String key;
    final Rk4103ApiServiceImpl service;
    Rk4103ApiServiceImpl$24(Rk4103ApiServiceImpl service, String p_addr, String key)
    {
        this.service = service;
        this.address = p_addr;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super ConfigResult> call)
    {
        try
        {
            String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            byte[] body = l.a(1, 0x19, new byte[]{01});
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
                    result = RkFieldConverter.bytes2entity(new ConfigResult(),
                                    respData.a);
                }
                catch (IllegalAccessException|RkFieldException|FieldConvertException e)
                {
                    e.printStackTrace();
                    // Fails the subscriber on bytes that cannot map onto ConfigResult; the null
                    // returned after that still reaches the request.
                    call.onError(new ParseError(e));
                }

                return result;
            });
            // Registering under the key before queueing means the request can be found by key
            // before it is sent.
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
