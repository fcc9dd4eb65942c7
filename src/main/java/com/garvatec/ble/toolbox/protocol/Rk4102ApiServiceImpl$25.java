package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Writes speed parameters under command 19 and reports the device's ConfigResult. It follows the
 * same flow as $23.
 */
class Rk4102ApiServiceImpl$25 implements Observable.OnSubscribe<ConfigResult> {
	final /* synthetic */ Rk4102ApiServiceImpl this$0;
	final /* synthetic */ SpeedParameter val$speedParameter;
	final /* synthetic */ String val$address;
	final /* synthetic */ String val$key;

	Rk4102ApiServiceImpl$25(Rk4102ApiServiceImpl this$0, String address, SpeedParameter speedParameter, String key) {
		this.this$0 = this$0;
		this.val$address = address;
		this.val$speedParameter = speedParameter;
		this.val$key = key;
	}

	public void call(final Subscriber<? super ConfigResult> subscriber) {
		try {
			String target = f.a(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
			// Converting the entity can throw. The outer catch turns that into onError before
			// anything is registered or queued.
			byte[] data = l.a(1, 19, RkFieldConverter.entity2bytes(this.val$speedParameter));
			p.b<ConfigResult> listener = response -> {
                subscriber.onNext(response);
                subscriber.onCompleted();
            };
			p.a errorListener = error -> {
                subscriber.onError(error);
            };

			BleRequest request = new BleRequest(1, target, data, listener, errorListener);
			request.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
			// Any of the three conversion errors is wrapped in ParseError and sent to onError, and
			// the parser then returns null.
			request.setResponseDataParser(object -> {
                ConfigResult configResult = null;

                try {
                    configResult = RkFieldConverter.bytes2entity(new ConfigResult(), object.a);
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                    subscriber.onError(new ParseError(ex));
                } catch (RkFieldException ex) {
                    ex.printStackTrace();
                    subscriber.onError(new ParseError(ex));
                } catch (FieldConvertException ex) {
                    ex.printStackTrace();
                    subscriber.onError(new ParseError(ex));
                }

                return configResult;
            });

			// The request is stored under the caller's key while the map is locked. Any earlier
			// request stored under the same key is overwritten.
			synchronized (this.this$0.allRequest) {
				this.this$0.allRequest.put(this.val$key, request);
			}

			// Queuing the request sends it asynchronously. Results arrive later through the
			// listeners, not from this call.
			this.this$0.mRequestQueue.a(request);
		} catch (Exception ex) {
			ex.printStackTrace();
			subscriber.onError(ex);
		}

	}
}
