package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.f;
import com.garvatec.ble.l;
import com.garvatec.ble.p;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

import rx.Observable;
import rx.Subscriber;

/**
 * Subscription handler that writes a motor controller parameter block to the device and emits the
 * device's ConfigResult. Each subscription sends one new request.
 */
class Rk4102ApiServiceImpl$23 implements Observable.OnSubscribe<ConfigResult> {
	final /* synthetic */ Rk4102ApiServiceImpl this$0;
	final /* synthetic */ MotorControllerParameter val$motorControllerParameter;
	final /* synthetic */ String val$address;
	final /* synthetic */ String val$key;

	Rk4102ApiServiceImpl$23(Rk4102ApiServiceImpl this$0, String address, MotorControllerParameter motorControllerParameter, String key) {
		this.this$0 = this$0;
		this.val$address = address;
		this.val$motorControllerParameter = motorControllerParameter;
		this.val$key = key;
	}

	public void call(final Subscriber<? super ConfigResult> subscriber) {
		try {
			// The write goes to the SPIRIT_WRT_PARAM characteristic of the sync-data service. The
			// read in $24 uses the same characteristic.
			String target = f.a(this.val$address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM);
			// The first argument 1 marks a write and 0 marks a read. 18 is the command for motor
			// controller parameters; speed parameters use 19.
			byte[] data = l.a(1, 18, RkFieldConverter.entity2bytes(this.val$motorControllerParameter));
			p.b<ConfigResult> listener = response -> {
                subscriber.onNext(response);
                subscriber.onCompleted();
            };
			p.a errorListener = error -> {
                subscriber.onError(error);
            };

			// The listeners only run if the request completes. If setup fails, the outer catch
			// reports the error instead.
			BleRequest request = new BleRequest(1, target, data, listener, errorListener);
			request.setAuthCodeCreator(this.this$0.mAuthCodeCreator);
			request.setResponseDataParser(object -> {
                ConfigResult configResult = null;

                try {
                    // If parsing throws, onError has already been called but null is still
                    // returned. Whether the success listener then runs with null is up to the
                    // request handling.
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

			// allRequest is shared by every call on the service, so writes to it lock the map. A
			// second request with the same key replaces the entry for the first.
			synchronized (this.this$0.allRequest) {
				this.this$0.allRequest.put(this.val$key, request);
			}

			// The request is registered under its key before it is queued, so it can be found by
			// key even if a response arrives right away.
			this.this$0.mRequestQueue.a(request);
		} catch (Exception ex) {
			ex.printStackTrace();
			subscriber.onError(ex);
		}

	}
}
