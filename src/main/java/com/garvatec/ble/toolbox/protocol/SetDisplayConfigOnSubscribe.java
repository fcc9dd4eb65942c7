package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Builds a write that sends the display flag through the same parameter characteristic as the
 * other reads and writes, and delivers the device's config result to the subscriber.
 */
class SetDisplayConfigOnSubscribe implements Observable.OnSubscribe<ConfigResult> {

	final Rk4102ApiServiceImpl service;
	final String address;
	final boolean display;
	final String key;

	SetDisplayConfigOnSubscribe(Rk4102ApiServiceImpl service, String address, boolean display, String key) {
		this.service = service;
		this.address = address;
		this.display = display;
		this.key = key;
	}

	@Override
	public void call(final Subscriber<? super ConfigResult> subscriber) {
		try {
			String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
			// Write command (first argument 1) for parameter 15, the same number the remainder
			// range read uses with 0.
			byte[] command = l.a(1, 15, l.a(l.a(display)));

			BleRequest request = new BleRequest<ConfigResult>(1, url, command, new p.b<ConfigResult>() {
				@Override
				public void onResponse(ConfigResult response) {
					subscriber.onNext(response);
					subscriber.onCompleted();
				}
			}, new p.a() {
				@Override
				public void onErrorResponse(BleError error) {
					subscriber.onError(error);
				}
			});
			request.setAuthCodeCreator(service.mAuthCodeCreator);
			request.setResponseDataParser(new ResponseDataParser() {
				@Override
				public Object parse(e data) {
					ConfigResult result = null;
					// A parse failure reports onError but still returns null, so the subscriber
					// may see both this error and a later callback.
					try {
						result = RkFieldConverter.bytes2entity(new ConfigResult(), data.a);
					}
					catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
						e.printStackTrace();
						subscriber.onError(new ParseError(e));
					}
					return result;
				}
			});
			// allRequest is shared by several request types, so puts lock on it; a second request
			// with the same key replaces the first entry.
			synchronized (service.allRequest) {
				service.allRequest.put(key, request);
			}
			service.mRequestQueue.a(request);
		}
		catch (Exception e) {
			e.printStackTrace();
			subscriber.onError(e);
		}
	}
}
