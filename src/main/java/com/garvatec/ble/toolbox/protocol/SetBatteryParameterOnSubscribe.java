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
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Writes a BatteryParameter as parameter 3 and emits the device's ConfigResult.
 */
class SetBatteryParameterOnSubscribe implements Observable.OnSubscribe<ConfigResult> {

	final Rk4102ApiServiceImpl service;
	final String address;
	final BatteryParameter batteryParameter;
	final String key;

	SetBatteryParameterOnSubscribe(Rk4102ApiServiceImpl service, String address, BatteryParameter batteryParameter, String key) {
		this.service = service;
		this.address = address;
		this.batteryParameter = batteryParameter;
		this.key = key;
	}

	@Override
	public void call(final Subscriber<? super ConfigResult> subscriber) {
		try {
			String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
			// Serialising the entity can throw, so it stays inside the try and its failure reaches
			// the subscriber through onError.
			byte[] bytes = RkFieldConverter.entity2bytes(batteryParameter);
			// First argument 1 marks a write; GetBatteryParameterOnSubscribe reads the same
			// parameter 3 with 0.
			byte[] command = l.a(1, 3, bytes);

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
					try {
						// The reply is converted directly from data.a without the l.a step used by
						// the get requests.
						result = RkFieldConverter.bytes2entity(new ConfigResult(), data.a);
					}
					catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
						e.printStackTrace();
						subscriber.onError(new ParseError(e));
					}
					return result;
				}
			});
			// Locking allRequest keeps this put from racing with other requests sharing the map.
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
