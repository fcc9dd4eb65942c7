package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads the CustParameter block with a request that carries no body, and emits the decoded entity
 * once.
 */
class ReadCustParameterOnSubscribe implements
		Observable.OnSubscribe<CustParameter> {
	final Rk4102ApiServiceImpl service;
	final String address;
	final String key;

	ReadCustParameterOnSubscribe(Rk4102ApiServiceImpl service,
			String address, String key) {
		this.service = service;
		this.address = address;
		this.key = key;
	}

	@Override
	public void call(final Subscriber<? super CustParameter> t1) {
		try {
			String uuidFull = f.a(address,
					CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
					CGGattAttributes.SPIRIT_WRT_PARAM);

			// Same code 23 as the write, with 0 in place of 1 and a null body.
			byte[] payload = l.a(0, 23, null);
			p.b<CustParameter> succ = new p.b<CustParameter>() {
				@Override
				public void onResponse(CustParameter response) {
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
			BleRequest<CustParameter> request = new BleRequest<CustParameter>(
					1, uuidFull, payload, succ, err);
			request.setAuthCodeCreator(service.mAuthCodeCreator);

			request.setResponseDataParser(new ResponseDataParser<CustParameter>() {
				@Override
				public CustParameter parse(e d) {
					CustParameter data = null;
					try {
						// Unlike the write paths, the response bytes pass through l.a before
						// conversion, so the entity is not built from d.a directly.
						data = RkFieldConverter.bytes2entity(
								new CustParameter(), l.a(d.a));
					} catch (IllegalAccessException | RkFieldException
							| FieldConvertException ex) {
						ex.printStackTrace();
						// The ParseError is delivered here and null is returned, so the subscriber
						// is already terminated.
						t1.onError(new ParseError(ex));
					}
					return data;
				}
			});
			// A later request with the same key replaces this entry in the shared map.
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
