package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Builds a BLE request that reads a SpeedParameter and emits it once to the subscriber. The
 * request is stored under val$key in allRequest and then queued.
 */
class Rk4102ApiServiceImpl$26 implements Observable.OnSubscribe<SpeedParameter> {
	final /* synthetic */ Rk4102ApiServiceImpl this$0;
	final /* synthetic */ String val$address;
	final /* synthetic */ String val$key;
	
	Rk4102ApiServiceImpl$26(Rk4102ApiServiceImpl this$0, String val$address, String val$key) {
		this.this$0 = this$0;
		this.val$address = val$address;
		this.val$key = val$key;
	}

	@Override
	public void call(final Subscriber<? super SpeedParameter> subscriber) {
		String gattAddress = f.a(val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
		byte[] cmdData = l.a(0, 19, null);
		p.b listener = Rk4102ApiServiceImpl$26$$Lambda$1.lambdaFactory$(subscriber);
		p.a errorListener = Rk4102ApiServiceImpl$26$$Lambda$2.lambdaFactory$(subscriber);
		BleRequest b = new BleRequest(1, gattAddress, cmdData, listener, errorListener);
		b.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
		b.setResponseDataParser(Rk4102ApiServiceImpl$26$$Lambda$3.lambdaFactory$(subscriber));
		
		// The put happens before queueing, under the allRequest lock, so the request is findable
		// by key before the queue can act on it. A second request under the same key replaces the
		// first in the map.
		synchronized (this.this$0.allRequest) {
			this.this$0.allRequest.put(val$key, b);
		}
		this.this$0.mRequestQueue.a(b);
	}

	static void _lambda$call$0(Subscriber subscriber, SpeedParameter response) {
		subscriber.onNext(response);
		subscriber.onCompleted();
	}

	/**
	 * On a conversion failure the subscriber gets a ParseError and null is returned, so the caller
	 * must not treat null as a value.
	 */
	static Object _lambda$call$1(Subscriber subscriber, e response) {
		SpeedParameter param = null;
		try {
			// The payload goes through l.a before conversion, unlike the ConfigResult parsers,
			// which convert response.a directly.
			param = (SpeedParameter)RkFieldConverter.bytes2entity(new SpeedParameter(), l.a(response.a));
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
