package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Builds a BLE request that writes a GearParameter and emits the ConfigResult the device returns.
 * Any exception while building or queueing goes to onError rather than to the caller.
 */
class Rk4102ApiServiceImpl$27 implements Observable.OnSubscribe<ConfigResult> {
	final /* synthetic */ Rk4102ApiServiceImpl this$0;
	final /* synthetic */ String val$address;
	final /* synthetic */ GearParameter val$gearParameter;
	final /* synthetic */ String val$key;

	Rk4102ApiServiceImpl$27(Rk4102ApiServiceImpl this$0, String val$address, GearParameter val$gearParameter, String val$key) {
		this.this$0 = this$0;
		this.val$address = val$address;
		this.val$gearParameter = val$gearParameter;
		this.val$key = val$key;
	}

	@Override
	public void call(final Subscriber<? super ConfigResult> subscriber) {
		try {
			String gattAddress = f.a(val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
			// This uses command 14 with a first argument of 1 and the serialized parameter. The
			// read in $28 uses the same 14 with 0 and no payload.
			byte[] cmdData = l.a(1, 14, RkFieldConverter.entity2bytes(val$gearParameter));
			p.b listener = Rk4102ApiServiceImpl$27$$Lambda$1.lambdaFactory$(subscriber);
			p.a errorListener = Rk4102ApiServiceImpl$27$$Lambda$2.lambdaFactory$(subscriber);
			BleRequest b = new BleRequest(1, gattAddress, cmdData, listener, errorListener);
			b.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
			b.setResponseDataParser(Rk4102ApiServiceImpl$27$$Lambda$3.lambdaFactory$(subscriber));

			// The put happens before queueing, under the lock, so the request is registered by key
			// before it can complete. An existing entry under the same key is replaced.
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
	 * On a conversion failure the subscriber gets a ParseError and null is returned.
	 */
	static Object _lambda$call$1(Subscriber subscriber, e response) {
		ConfigResult result = null;
		try {
			// The raw response.a is converted without the l.a step that the read parsers apply.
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
