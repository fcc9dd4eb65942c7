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
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Writes a CustParameter and emits the device's ConfigResult once, then completes.
 */
class WriteCustParameterOnSubscribe implements
		Observable.OnSubscribe<ConfigResult> {
	final Rk4102ApiServiceImpl service;
	final String address;
	final CustParameter custParameter;
	final String key;

	WriteCustParameterOnSubscribe(Rk4102ApiServiceImpl service,
			String address, CustParameter custParameter, String key) {
		this.service = service;
		this.address = address;
		this.custParameter = custParameter;
		this.key = key;
	}

	@Override
	public void call(final Subscriber<? super ConfigResult> t1) {
		// Any exception while building or enqueuing, including entity conversion, goes to the
		// subscriber through onError instead of escaping call.
		try {
			String uuidFull = f.a(address,
					CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
					CGGattAttributes.SPIRIT_WRT_PARAM);

			// The entity is converted to bytes up front, so a conversion failure stops the write
			// before anything is registered or queued.
			byte[] b2 = RkFieldConverter.entity2bytes(custParameter);
			// Same code 23 as ReadCustParameterOnSubscribe, with 1 here in place of 0 there, and
			// the converted body attached.
			byte[] payload = l.a(1, 23, b2);
			p.b<ConfigResult> succ = new p.b<ConfigResult>() {
				@Override
				public void onResponse(ConfigResult response) {
					t1.onNext(response);
					t1.onCompleted();
				}
			};
			p.a err = new p.a() {

				@Override
				public void onErrorResponse(BleError error) {
					t1.onError(error);
				}
			};
			BleRequest<ConfigResult> request = new BleRequest<ConfigResult>(
					1, uuidFull, payload, succ, err);
			request.setAuthCodeCreator(service.mAuthCodeCreator);

			request.setResponseDataParser(new ResponseDataParser<ConfigResult>() {
				@Override
				public ConfigResult parse(e d) {
					// Returning null after onError leaves the subscriber already terminated by the
					// ParseError.
					ConfigResult data = null;
					try {
						data = RkFieldConverter.bytes2entity(
								new ConfigResult(), d.a);
					} catch (IllegalAccessException | RkFieldException
							| FieldConvertException ex) {
						ex.printStackTrace();
						t1.onError(new ParseError(ex));
					}
					return data;
				}
			});
			// Register under key before queuing, holding the allRequest monitor because the map is
			// shared.
			synchronized (service.allRequest) {
				service.allRequest.put(key, request);
			}
			service.mRequestQueue.a(request);
		} catch (Exception ex) {
			ex.printStackTrace();
			t1.onError(ex);
		}
	}
}
