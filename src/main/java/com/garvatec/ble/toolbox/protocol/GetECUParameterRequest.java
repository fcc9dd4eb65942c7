package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Reads the RK4102ECUParameter block. It pairs with the 22 write and passes 0 as the first
 * argument and no payload.
 */
class GetECUParameterRequest extends Rk4102Request<RK4102ECUParameter> {

    GetECUParameterRequest(String address, BleRequest.OnResponseListener<RK4102ECUParameter> listener, BleRequest.OnErrorListener errorListener) {
        // Method 1 is used even for a read; the 0 read flag travels inside the frame.
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        // The sent bytes are {0, 22, 0}.
        data = FrameCodec.paramFrame(0, 22, null);
        setResponseDataParser(responseParser(errorListener));
    }

    /**
     * The response bytes go through FrameCodec.paramPayload before being mapped onto a new RK4102ECUParameter, as in
     * the other read. A mapping failure emits a ParseError and returns null.
     */
    private ResponseDataParser responseParser(final OnErrorListener errorListener) {
        // A reply under 3 bytes throws IllegalArgumentException, which is outside the caught
        // types.
        return response -> {
            try {
                return RkFieldConverter.bytes2entity(new RK4102ECUParameter(),
                        FrameCodec.paramPayload(response.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                final Exception e = ex;
                e.printStackTrace();
                // The listener hears the cause here, because the returned null carries none.
                errorListener.onError(new ErrorParams(new ParseError(e)));
                return null;
            }
        };
    }
}
