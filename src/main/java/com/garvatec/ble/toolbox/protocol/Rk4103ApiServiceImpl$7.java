package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class Rk4103ApiServiceImpl$7 implements Observable.OnSubscribe<VehicleStatus> {
    final String val$address;
    final String val$key;
    final Rk4103ApiServiceImpl this$0;

    Rk4103ApiServiceImpl$7(Rk4103ApiServiceImpl this$0, String address, String key) {
        this.this$0 = this$0;
        this.val$address = address;
        this.val$key = key;
    }

    @Override
    public void call(Subscriber<? super VehicleStatus> subscriber) {
        // Reads the sync-data characteristic, not the key-function one used by the write commands.
        String url = f.a(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_SYNCDATA);
        p.b listener = Rk4103ApiServiceImpl$7$$Lambda$1.lambdaFactory$(subscriber);
        subscriber.getClass();
        // Type 0 with null data is a plain read, so there is no command payload.
        BleRequest<VehicleStatus> bleRequest = new BleRequest(0, url, null, listener, Rk4103ApiServiceImpl$7$$Lambda$2.lambdaFactory$(subscriber));
        bleRequest.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
        bleRequest.setResponseDataParser(Rk4103ApiServiceImpl$7$$Lambda$3.lambdaFactory$(subscriber));
        // Registered under the key before enqueueing, so the response can be matched to it.
        synchronized (this.this$0.allRequest) {
            this.this$0.allRequest.put(this.val$key, bleRequest);
        }
        this.this$0.mRequestQueue.a(bleRequest);
    }

    static void _lambda$call$0(Subscriber subscriber, VehicleStatus vehicleStatus) {
        subscriber.onNext(vehicleStatus);
        subscriber.onCompleted();
    }

    static Object _lambda$call$1(Subscriber subscriber, e networkResponse) {
        try {
            // The field converter fills a fresh object from the response bytes.
            VehicleStatus vehicleStatus = (VehicleStatus) RkFieldConverter.bytes2entity(new VehicleStatus(), networkResponse.a);
            // Keeps the raw bytes on the object for fields the converter does not map; this
            // happens only after a successful parse.
            vehicleStatus.setOriginBytes(networkResponse.a);
            return vehicleStatus;
        } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
            e.printStackTrace();
            subscriber.onError(new ParseError(e));
            return null;
        }
    }
}
