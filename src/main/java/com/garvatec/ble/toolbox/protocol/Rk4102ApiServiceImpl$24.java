package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads the motor controller parameter block from the device. Unlike the write, this method has no
 * try/catch, so an exception thrown while building the request reaches the caller instead of being
 * passed to onError.
 */
class Rk4102ApiServiceImpl$24 implements Observable.OnSubscribe<MotorControllerParameter> {
	final /* synthetic */ Rk4102ApiServiceImpl this$0;
	final /* synthetic */ String val$address;
	final /* synthetic */ String val$key;

	Rk4102ApiServiceImpl$24(Rk4102ApiServiceImpl this$0, String address, String key) {
		this.this$0 = this$0;
		this.val$address = address;
		this.val$key = key;
	}

	public void call(final Subscriber<? super MotorControllerParameter> subscriber) {
		String target = f.a(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
		// This is a read (0) of command 18 with no payload.
		byte[] data = l.a(0, 18, (byte[])null);
		p.b<MotorControllerParameter> listener = response -> {
            subscriber.onNext(response);
            subscriber.onCompleted();
        };

		p.a errorListener = error -> {
            subscriber.onError(error);
        };
		// The request type stays 1 even for this read. The read or write choice is carried in the
		// frame built above.
		BleRequest request = new BleRequest(1, target, data, listener, errorListener);
		request.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
		request.setResponseDataParser(object -> {
            MotorControllerParameter motorControllerParameter = null;

            try {
                // The reply frame is unwrapped by l.a before its fields are mapped. The
                // ConfigResult parsers in $23 and $25 map object.a directly.
                motorControllerParameter = RkFieldConverter.bytes2entity(new MotorControllerParameter(), l.a(object.a));
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
                subscriber.onError(new ParseError(ex));
            } catch (RkFieldException ex) {
                ex.printStackTrace();
                subscriber.onError(new ParseError(ex));
            } catch (FieldConvertException ex) {
                ex.printStackTrace();
                subscriber.onError(new ParseError(ex));
            }

            return motorControllerParameter;
        });

		// The same key rules apply as for the write: a later request with this key replaces the
		// map entry.
		synchronized (this.this$0.allRequest) {
			this.this$0.allRequest.put(this.val$key, request);
		}

		this.this$0.mRequestQueue.a(request);
	}
}
