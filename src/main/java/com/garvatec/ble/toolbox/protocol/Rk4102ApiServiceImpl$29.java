package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Builds a BLE request that writes a TurboParameter and emits the returned ConfigResult. Failures
 * in serialization or queueing reach the subscriber through onError.
 */
class Rk4102ApiServiceImpl$29 implements Observable.OnSubscribe<ConfigResult> {
	final /* synthetic */ Rk4102ApiServiceImpl this$0;
	final /* synthetic */ String val$address;
	final /* synthetic */ TurboParameter val$turboParameter;
	final /* synthetic */ String val$key;

	Rk4102ApiServiceImpl$29(Rk4102ApiServiceImpl this$0, String val$address, TurboParameter val$turboParameter, String val$key) {
		this.this$0 = this$0;
		this.val$address = val$address;
		this.val$turboParameter = val$turboParameter;
		this.val$key = val$key;
	}

	@Override
	public void call(final Subscriber<? super ConfigResult> subscriber) {
		try {
			String gattAddress = f.a(val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
			// This uses command 20 with 1 and the serialized parameter. Serialization exceptions
			// are caught by the surrounding try.
			byte[] cmdData = l.a(1, 20, RkFieldConverter.entity2bytes(val$turboParameter));
			p.b listener = Rk4102ApiServiceImpl$29$$Lambda$1.lambdaFactory$(subscriber);
			p.a errorListener = Rk4102ApiServiceImpl$29$$Lambda$2.lambdaFactory$(subscriber);
			BleRequest b = new BleRequest(1, gattAddress, cmdData, listener, errorListener);
			b.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
			b.setResponseDataParser(Rk4102ApiServiceImpl$29$$Lambda$3.lambdaFactory$(subscriber));

			// The request is registered by key under the lock before it is queued. A duplicate key
			// replaces the previous entry.
			synchronized (this.this$0.allRequest) {
				this.this$0.allRequest.put(val$key, b);
			}
			this.this$0.mRequestQueue.a(b);
		} catch (Exception e) {
			e.printStackTrace();
			subscriber.onError(e);
		}
	}

	static void _lambda$call$0(Subscriber subscriber, ConfigResult response) {
		subscriber.onNext(response);
		subscriber.onCompleted();
	}

	/**
	 * On failure the subscriber gets a ParseError and null is returned.
	 */
	static Object _lambda$call$1(Subscriber subscriber, e response) {
		ConfigResult result = null;
		try {
			// The raw bytes are converted without l.a, like $27.
			result = (ConfigResult)RkFieldConverter.bytes2entity(new ConfigResult(), response.a);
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
		return result;
	}

}
