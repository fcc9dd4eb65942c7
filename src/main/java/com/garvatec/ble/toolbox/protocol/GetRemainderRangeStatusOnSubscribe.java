package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.e;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Reads the remainder range status: a read command (first argument 0) for parameter 15 with no
 * payload.
 */
class GetRemainderRangeStatusOnSubscribe implements Observable.OnSubscribe<RemainderRangeStatus> {

	final Rk4102ApiServiceImpl service;
	final String address;
	final String key;

	GetRemainderRangeStatusOnSubscribe(Rk4102ApiServiceImpl service, String address, String key) {
		this.service = service;
		this.address = address;
		this.key = key;
	}

	@Override
	public void call(final Subscriber<? super RemainderRangeStatus> subscriber) {
		String url = f.a(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
		// No try block here: an exception while building the request escapes call instead of
		// reaching onError.
		byte[] command = l.a(0, 15, null);

		BleRequest request = new BleRequest<RemainderRangeStatus>(1, url, command, new p.b<RemainderRangeStatus>() {
			@Override
			public void onResponse(RemainderRangeStatus response) {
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
				RemainderRangeStatus result = null;
				try {
					// The raw response goes through l.a before conversion, which the write-side
					// parsers skip and convert data.a directly.
					byte[] bytes = l.a(data.a);
					result = RkFieldConverter.bytes2entity(new RemainderRangeStatus(), bytes);
				}
				catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
					e.printStackTrace();
					// On parse failure onError is sent and null is returned, so the request
					// framework still receives a result.
					subscriber.onError(new ParseError(e));
				}
				return result;
			}
		});
		synchronized (service.allRequest) {
			// Stored under key in the shared map before queueing, so the entry exists before any
			// response can arrive.
			service.allRequest.put(key, request);
		}
		service.mRequestQueue.a(request);
	}
}
