/*
 * Builds a write request that sends a serialized TurboParameter under parameter 20 and parses the
 * reply into a ConfigResult. The constructor assembles the frame and passes response parsing to
 * parseConfigResult through a lambda, so the parsing logic sits in a package-visible method that
 * can also be called on its own.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Builds a BLE request that writes a TurboParameter and emits the returned ConfigResult.
 */
class SetTurboParameterRequest extends Rk4102Request<ConfigResult> {

    SetTurboParameterRequest(TurboParameter turboParameter, String address, BleRequest.OnResponseListener<ConfigResult> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        try {
            // If entity2bytes throws, paramFrame is never called and data is not assigned here.
            data = FrameCodec.paramFrame(1, 20, RkFieldConverter.entity2bytes(turboParameter));
        } catch (Exception e) {
            e.printStackTrace();
            cancel(errorListener, e);
        }
        // The lambda captures errorListener, so parse failures reach the same listener as build
        // failures.
        setResponseDataParser(response -> parseConfigResult(errorListener, response));
    }

    Object parseConfigResult(OnErrorListener errorListener, BleResponse response) {
        ConfigResult result = null;
        try {
            // The raw bytes are converted without FrameCodec.paramPayload, like the gear write.
            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            errorListener.onError(new ErrorParams(new ParseError(e)));
        } catch (RkFieldException e) {
            e.printStackTrace();
            errorListener.onError(new ErrorParams(new ParseError(e)));
        } catch (FieldConvertException e) {
            e.printStackTrace();
            errorListener.onError(new ErrorParams(new ParseError(e)));
        }
        // Returns Object rather than ConfigResult. null means one of the catches above reported a
        // ParseError.
        return result;
    }
}
