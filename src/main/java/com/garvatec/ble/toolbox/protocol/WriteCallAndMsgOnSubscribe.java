package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.a;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Writes call and message settings and emits the device's ConfigResult once.
 */
class WriteCallAndMsgOnSubscribe implements
		Observable.OnSubscribe<ConfigResult> {
	final Rk4102ApiServiceImpl service;
	final String address;
	final CallAndMsgParameter callAndMsgParameter;
	final String key;

	WriteCallAndMsgOnSubscribe(Rk4102ApiServiceImpl service,
			String address, CallAndMsgParameter callAndMsgParameter, String key) {
		this.service = service;
		this.address = address;
		this.callAndMsgParameter = callAndMsgParameter;
		this.key = key;
	}

	@Override
	public void call(final Subscriber<? super ConfigResult> t1) {
		try {
			String uuidFull = f.a(address,
					CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
					CGGattAttributes.SPIRIT_WRT_PARAM);

			// This body is built by a.a, not RkFieldConverter, so its byte layout follows a
			// different encoder than CustParameter.
			byte[] b2 = a.a(callAndMsgParameter);
			// Code 24 and the same characteristic as the CustParameter write (23); only the code
			// differs.
			byte[] payload = l.a(1, 24, b2);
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
					ConfigResult data = null;
					try {
						// The reply is decoded directly from d.a, the same as the other write
						// paths.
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
			// Register before enqueueing; the put holds the allRequest monitor because the map is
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
