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
 * Writes a MotorControllerParameter to the device as command 0x12, with its fields packed by
 * RkFieldConverter, and emits the ConfigResult reply.
 */
class Rk4103ApiServiceImpl$25 implements Observable.OnSubscribe<com.garvatec.ble.toolbox.protocol.model.ConfigResult>
{
    final String address;
    final String key;
    final com.garvatec.ble.toolbox.protocol.Rk4103ApiServiceImpl service;
    final com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter motorControllerParameter;

    Rk4103ApiServiceImpl$25(com.garvatec.ble.toolbox.protocol.Rk4103ApiServiceImpl service, String p_addr, com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter
            motorControllerParameter, String key)
    {

        this.service = service;
        this.address = p_addr;
        this.motorControllerParameter = motorControllerParameter;
        this.key = key;

    }

    @Override
    public void call(Subscriber<? super ConfigResult> call)
    {
        try
        {
            String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
            // Conversion of the entity to bytes can throw; the outer catch turns that into onError
            // before any request is queued.
            byte[] body = l.a(1, 0x12, RkFieldConverter
                    .entity2bytes
                            (motorControllerParameter));
            BleRequest<ConfigResult> request = new BleRequest<>
                    (1, url, body,
                            t -> {
                        call.onNext(t);
                        call.onCompleted();
                    }, call::onError);

            request.setAuthCodeCreator(service.mAuthCodeCreator);

            request.setResponseDataParser(respData -> {
                com.garvatec.ble.toolbox.protocol.model.ConfigResult result = null;

                try
                {
                    result = RkFieldConverter.bytes2entity(new com.garvatec.ble.toolbox.protocol
                                    .model
                                    .ConfigResult(),
                                    respData.a);
                }
                catch (IllegalAccessException|RkFieldException|FieldConvertException e)
                {
                    e.printStackTrace();
                    // After a failed parse the subscriber is already terminated, and null is
                    // returned to the request.
                    call.onError(new ParseError(e));
                }

                return result;
            });
            synchronized (service.allRequest)
            {
                // Entries are only put here; a repeated key overwrites the earlier request.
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
