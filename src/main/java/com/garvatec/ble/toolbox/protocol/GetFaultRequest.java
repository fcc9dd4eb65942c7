/*
 * Reads the fault characteristic with method 0 and sends no frame, unlike the parameter reads that
 * write a frame to the parameter characteristic. The reply bytes are mapped onto RK4102Fault as
 * they arrive, with no header stripped. A mapping failure is reported as a ParseError to
 * errorListener and leaves the result null.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.DefaultRetryPolicy;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.RK4102Fault;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Reads the fault state; the vehicle answers the read with a fault notification.
 */
class GetFaultRequest extends Rk4102Request<RK4102Fault> {

    GetFaultRequest(String address, BleRequest.OnResponseListener<RK4102Fault> listener, BleRequest.OnErrorListener errorListener) {
        // method 0: read the fault characteristic without a payload
        super(0, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_FAULTDATA), listener, errorListener);
        // With maxRetries 0, the first retry call rethrows, so there is a single 30000 ms attempt.
        setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        setResponseDataParser(new ResponseDataParser<RK4102Fault>() {
            @Override
            public RK4102Fault parse(BleResponse response) {
                RK4102Fault result = null;
                try {
                    // No paramPayload here: the whole reply is the fault record.
                    result = RkFieldConverter.bytes2entity(new RK4102Fault(), response.data);
                } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                    ex.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(ex)));
                }
                return result;
            }
        });
    }
}
