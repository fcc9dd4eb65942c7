/*
 * Wraps one BLE key-function request as an RxJava Observable source. Each subscription builds a
 * command frame for the key-function characteristic, attaches the service's auth-code creator and
 * a parser, and adds the request to the service's request queue. The device reply is converted
 * into a RemoteControlResult, and the subscriber receives it. Success emits one value and then
 * completes, while a BLE error or a field-conversion failure goes to onError. Before queueing, the
 * request is also stored in the service's shared allRequest map under the given key.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleError;
import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

class RemoteControlResultOnSubscribe implements
		Observable.OnSubscribe<RemoteControlResult> {
	final Rk4102ApiServiceImpl service;
	final String address;
	final String key;

	RemoteControlResultOnSubscribe(Rk4102ApiServiceImpl service, String address,
			String key) {
		super();
		this.service = service;
		this.address = address;
		this.key = key;
	}

	@Override
	public void call(final Subscriber<? super RemoteControlResult> t1) {
		String uuidFull = BleTarget.of(address,
				CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
				CGGattAttributes.SPIRIT_KEYFUNC);
		byte[] payload = FrameCodec
				.commandFrame(17);
		p.b<RemoteControlResult> succ = new p.b<RemoteControlResult>() {
			@Override
			public void onResponse(RemoteControlResult response) {
				// The value is emitted and onCompleted is called right after it, so each
				// subscription yields at most one result.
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
		BleRequest<RemoteControlResult> request = new BleRequest<RemoteControlResult>(
				1, uuidFull, payload, succ, err);
		request.setAuthCodeCreator(service.mAuthCodeCreator);

		request.setResponseDataParser(new ResponseDataParser<RemoteControlResult>() {
			@Override
			public RemoteControlResult parse(BleResponse d) {
				// If conversion throws, data stays null and null is returned, because the catch
				// block has already sent a ParseError to the subscriber.
				RemoteControlResult data = null;
				try {
					data = RkFieldConverter.bytes2entity(
							new RemoteControlResult(), d.data);
				} catch (IllegalAccessException | RkFieldException
						| FieldConvertException ex) {
					ex.printStackTrace();
					t1.onError(new ParseError(ex));
				}
				return data;
			}
		});

		// allRequest is shared service state, so it is locked on itself, and the entry is stored
		// before the request enters the queue.
		synchronized (service.allRequest) {
			service.allRequest.put(key, request);
		}

		service.mRequestQueue.add(request);
	}
}
