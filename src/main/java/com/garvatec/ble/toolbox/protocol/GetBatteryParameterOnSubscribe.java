package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads parameter 3 and converts the reply into a BatteryParameter.
 */
class GetBatteryParameterOnSubscribe implements Observable.OnSubscribe<BatteryParameter> {

	final Rk4102ApiServiceImpl service;
	final String address;
	final String key;

	GetBatteryParameterOnSubscribe(Rk4102ApiServiceImpl service, String address, String key) {
		this.service = service;
		this.address = address;
		this.key = key;
	}

	@Override
	public void call(final Subscriber<? super BatteryParameter> subscriber) {
		String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
		// A read sends no payload, so the third argument is null.
		byte[] command = l.a(0, 3, null);

		BleRequest request = new BleRequest<BatteryParameter>(1, url, command, new p.b<BatteryParameter>() {
			@Override
			public void onResponse(BatteryParameter response) {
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
				BatteryParameter result = null;
				try {
					byte[] bytes = l.a(data.a);
					result = RkFieldConverter.bytes2entity(new BatteryParameter(), bytes);
				}
				catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
					e.printStackTrace();
					// Reports ParseError but returns null, so the subscriber may also receive a
					// later callback.
					subscriber.onError(new ParseError(e));
				}
				return result;
			}
		});
		synchronized (service.allRequest) {
			service.allRequest.put(key, request);
		}
		service.mRequestQueue.a(request);
	}
}
