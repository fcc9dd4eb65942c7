package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.RK4102ECUParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Writes an RK4102ECUParameter block and emits the device's ConfigResult. It follows the same
 * pattern as the motor-parameter write, but passes 22 instead of 2 as the second argument to FrameCodec.paramFrame.
 */
class SetECUParameterRequest extends Rk4102Request<ConfigResult> {

    SetECUParameterRequest(RK4102ECUParameter ecuParameter, String address, BleRequest.OnResponseListener<ConfigResult> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        try {
            // Serialization happens inside the try block, so a converter exception reaches the
            // subscriber as onError and the request is never sent.
            data = FrameCodec.paramFrame(1, 22, RkFieldConverter.entity2bytes(ecuParameter));
        } catch (final Exception e) {
            e.printStackTrace();
            // The raw serialization exception goes to cancel. Only reply-mapping failures are
            // wrapped in ParseError.
            cancel(errorListener, e);
        }
        // The helper captures errorListener in the lambda. That listener is called later, when a
        // reply arrives, not during construction.
        setResponseDataParser(responseParser(errorListener));
    }

    /**
     * The reply is mapped straight onto a ConfigResult. If mapping fails, the subscriber gets a
     * ParseError and the parser returns null.
     */
    private ResponseDataParser responseParser(final OnErrorListener errorListener) {
        // response.data is mapped as-is, without the FrameCodec.paramPayload step.
        return response -> {
            try {
                return RkFieldConverter.bytes2entity(new ConfigResult(),
                        response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                final Exception e = ex;
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
                // Null is returned only on a conversion failure. Success always returns the newly
                // mapped ConfigResult.
                return null;
            }
        };
    }
}
