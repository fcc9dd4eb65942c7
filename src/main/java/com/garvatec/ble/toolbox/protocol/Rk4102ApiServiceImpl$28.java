package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Builds a BLE request that reads the GearParameter that $27 writes, and emits it once. The
 * request is registered under val$key and then queued.
 */
class Rk4102ApiServiceImpl$28 implements Observable.OnSubscribe<GearParameter> {
	final /* synthetic */ Rk4102ApiServiceImpl this$0;
	final /* synthetic */ String val$address;
	final /* synthetic */ String val$key;

	Rk4102ApiServiceImpl$28(Rk4102ApiServiceImpl this$0, String val$address, String val$key) {
		this.this$0 = this$0;
		this.val$address = val$address;
		this.val$key = val$key;
	}

	@Override
	public void call(final Subscriber<? super GearParameter> subscriber) {
		String gattAddress = f.a(val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
		// This is command 14 with 0 and no payload, the read form of the write in $27.
		byte[] cmdData = l.a(0, 14, null);
		p.b listener = Rk4102ApiServiceImpl$28$$Lambda$1.lambdaFactory$(subscriber);
		p.a errorListener = Rk4102ApiServiceImpl$28$$Lambda$2.lambdaFactory$(subscriber);
		BleRequest b = new BleRequest(1, gattAddress, cmdData, listener, errorListener);
		b.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
		b.setResponseDataParser(Rk4102ApiServiceImpl$28$$Lambda$3.lambdaFactory$(subscriber));
		
		// The put happens before queueing, under the lock, so the key lookup sees the request
		// first. A second request with the same key overwrites the first.
		synchronized (this.this$0.allRequest) {
			this.this$0.allRequest.put(val$key, b);
		}
		this.this$0.mRequestQueue.a(b);
	}

	static void _lambda$call$0(Subscriber subscriber, GearParameter response) {
		subscriber.onNext(response);
		subscriber.onCompleted();
	}

	/**
	 * On failure the subscriber gets a ParseError and null is returned.
	 */
	static Object _lambda$call$1(Subscriber subscriber, e response) {
		GearParameter param = null;
		try {
			param = (GearParameter)RkFieldConverter.bytes2entity(new GearParameter(), l.a(response.a));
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
		return param;
	}
}
