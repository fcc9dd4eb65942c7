package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscribe body for the firmware version query. This is a write with a payload rather than a
 * plain read, and it uses the same allRequest registration as the other requests.
 */
class Rk4102ApiServiceImpl$9 implements Observable.OnSubscribe<FirmwareVersion> {
    final Rk4102ApiServiceImpl this$0;
    final String val$address;
    final String val$key;
    final int val$type;

    /**
     * Argument order is address, type, key. This differs from the field order, so callers must
     * pass type second.
     */
    Rk4102ApiServiceImpl$9(Rk4102ApiServiceImpl this$0, String str, int i, String str2) {
        this.this$0 = this$0;
        this.val$address = str;
        this.val$type = i;
        this.val$key = str2;
    }

    @Override
    public void call(final Subscriber<? super FirmwareVersion> subscriber) {
        String url = f.a(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
        // The (byte) cast keeps only the low 8 bits of type; for example, 257 is sent as 1 and 255
        // is sent as -1.
        byte[] post = l.a(0, 241, new byte[]{(byte) this.val$type});

        p.b<FirmwareVersion> listener = new p.b<FirmwareVersion>() {
            @Override
            public void onResponse(FirmwareVersion response) {
                subscriber.onNext(response);
                subscriber.onCompleted();
            }
        };

        p.a errorListener = new p.a() {
            @Override
            public void onErrorResponse(BleError error) {
                subscriber.onError(error);
            }
        };

        // method 1: write the version query payload
        BleRequest<FirmwareVersion> request = new BleRequest<>(1, url, post, listener, errorListener);
        request.setAuthCodeCreator(this$0.mAuthCodeCreator);
        // No retry policy is set on this request, unlike the fault read.
        request.setResponseDataParser(new ResponseDataParser<FirmwareVersion>() {
            @Override
            public FirmwareVersion parse(e response) {
            	FirmwareVersion firmwareVersion = null;

                try {
                    // Unlike the fault read, the response bytes pass through l.a before
                    // conversion.
                    firmwareVersion = RkFieldConverter.bytes2entity(new FirmwareVersion(), l.a(response.a));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                	ex.printStackTrace();
                	// A conversion failure reaches the subscriber as a ParseError, and the parser
                	// then returns null.
                	subscriber.onError(new ParseError(ex));
                }
                return firmwareVersion;
            }
        });
        synchronized (this$0.allRequest) {
            this$0.allRequest.put(val$key, request);
        }

        this$0.mRequestQueue.a(request);
    }
}
