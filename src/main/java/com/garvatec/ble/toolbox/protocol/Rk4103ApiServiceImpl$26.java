package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads the motor controller parameters with the same command 0x12 that the write uses, but with
 * first argument 0 and no payload.
 */
class Rk4103ApiServiceImpl$26 implements Observable.OnSubscribe<MotorControllerParameter>
{
    final String address;
    final String key;
    final Rk4103ApiServiceImpl service;
    Rk4103ApiServiceImpl$26(Rk4103ApiServiceImpl service, String p_addr, String key)
    {
        this.service = service;
        this.address = p_addr;
        this.key = key;
    }

    @Override
    public void call(Subscriber<? super MotorControllerParameter> call)
    {
        // This method has no try/catch, so an exception while building or queueing propagates to
        // the subscribing code rather than reaching onError.
        String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        byte[] body = l.a(0, 0x12, null);
        BleRequest<MotorControllerParameter> request = new BleRequest<>
                (1, url, body,
                        t -> {
                    call.onNext(t);
                    call.onCompleted();
                }, call::onError);

        request.setAuthCodeCreator(service.mAuthCodeCreator);

        request.setResponseDataParser(respData -> {
            MotorControllerParameter result = null;

            try
            {
                result = RkFieldConverter.bytes2entity(new MotorControllerParameter(),
                                l.a(respData.a));
            }
            catch (IllegalAccessException|RkFieldException|FieldConvertException e)
            {
                e.printStackTrace();
                // A parse failure fails the subscriber, and the parser returns null.
                call.onError(new ParseError(e));
            }

            return result;
        });
        synchronized (service.allRequest)
        {
            service.allRequest.put(key, request);
        }
        service.mRequestQueue.a(request);
    }
}
