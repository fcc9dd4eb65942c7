package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Emits exactly one FirmwareVersion per subscription, then completes; a failed request or parse
 * ends the stream with onError instead.
 */
class FirmwareVersionOnSubscribe implements Observable.OnSubscribe<FirmwareVersion> {
    final Rk4103ApiServiceImpl service;
    final String address;
    final int type;
    final String key;

    FirmwareVersionOnSubscribe(Rk4103ApiServiceImpl service, String address, int type, String key) {
        this.service = service;
        this.address = address;
        this.type = type;
        this.key = key;
    }

    @Override
    public void call(final Subscriber<? super FirmwareVersion> subscriber) {
        // The request goes to the SPIRIT_WRT_PARAM characteristic of the sync-data service on this
        // address.
        String url = f.a(this.address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // type is narrowed to one byte, so values above 0xFF are cut to their low 8 bits.
        byte[] content = l.a(0, 0xF1, new byte[] {(byte)type});
        BleRequest<FirmwareVersion> bleRequest = new BleRequest<>(1,
                url,
                content,
                version -> {
                    subscriber.onNext(version);
                    subscriber.onCompleted();
                },
                subscriber::onError);
        bleRequest.setAuthCodeCreator(service.mAuthCodeCreator);
        // If parsing throws, the subscriber gets a ParseError and this parser returns null.
        bleRequest.setResponseDataParser(response -> {
            FirmwareVersion parsedResult = null;
            try {
                // The version is built from l.a(response.a), and that same result is kept as the
                // origin bytes.
                parsedResult = RkFieldConverter.bytes2entity(new FirmwareVersion(), l.a(response.a));
                parsedResult.setOriginBytes(l.a(response.a));
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            } catch (RkFieldException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            } catch (FieldConvertException e) {
                e.printStackTrace();
                subscriber.onError(new ParseError(e));
            }
            return parsedResult;
        });

        // The request is stored under key before it is queued, so it can already be found by key
        // when the reply arrives.
        synchronized (service.allRequest) {
            service.allRequest.put(key, bleRequest);
        }
        service.mRequestQueue.a(bleRequest);
    }
}
