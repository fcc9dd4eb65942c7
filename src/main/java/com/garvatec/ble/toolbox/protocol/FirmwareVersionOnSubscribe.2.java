package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.d;
import com.garvatec.ble.f;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Asks the device for a firmware version by writing to the parameter characteristic; type selects
 * which version and is sent as one byte.
 */
class FirmwareVersionOnSubscribe implements rx.Observable.OnSubscribe<FirmwareVersion> {
    final String key;
    final String address;
    final int type;
    final Rk410ApiServiceImpl owner;

    FirmwareVersionOnSubscribe(Rk410ApiServiceImpl owner, String address, int type, String key) {
        this.owner = owner;
        this.address = address;
        this.type = type;
        this.key = key;
    }

    @Override
    public void call(final rx.Subscriber<? super FirmwareVersion> subscriber) {
        String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // Only the low 8 bits of type are sent, so 256 is written as 0 and 257 as 1.
        byte[] data = d.a(0, 241, new byte[]{(byte) (type)});
        BleRequest request = new BleRequest<FirmwareVersion>(1, url, data, response -> {
            subscriber.onNext(response);
            subscriber.onCompleted();
        }, subscriber::onError);
        request.setAuthCodeCreator(owner.mAuthCodeCreator);
        request.setResponseDataParser(response -> {
            try {
                // Unlike the status and fault reads, the response bytes pass through d.a before
                // conversion.
                return RkFieldConverter.bytes2entity(new FirmwareVersion(), d.a(response.a));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                // A failed conversion is reported as ParseError and the parser returns null.
                subscriber.onError(new ParseError(e));
            }
            return null;
        });
        synchronized (owner.allRequest) {
            owner.allRequest.put(key, request);
        }
        owner.mRequestQueue.a(request);
    }

}
