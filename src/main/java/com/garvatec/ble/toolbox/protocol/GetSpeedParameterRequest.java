/*
 * Reads the speed parameter block from the parameter characteristic. The constructor stores a
 * fixed read frame and installs a parser. The parser converts the reply into a new SpeedParameter
 * by field conversion. If any of the three conversion exceptions is thrown, the parser prints it,
 * reports it to the error listener and returns null.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Builds a BLE request that reads a SpeedParameter and emits it once to the subscriber.
 */
class GetSpeedParameterRequest extends Rk4102Request<SpeedParameter> {

    GetSpeedParameterRequest(String address, BleRequest.OnResponseListener<SpeedParameter> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        // No payload is passed and both numbers are fixed, so every instance writes the same frame
        // bytes.
        data = FrameCodec.paramFrame(0, 19, null);
        // The lambda captures the constructor's errorListener, so parse failures reach the same
        // listener the base class uses for transport errors.
        setResponseDataParser(response -> parseSpeedParameter(errorListener, response));
    }

    Object parseSpeedParameter(OnErrorListener errorListener, BleResponse response) {
        SpeedParameter param = null;
        try {
            // The payload goes through FrameCodec.paramPayload before conversion, unlike the ConfigResult parsers,
            // which convert response.data directly.
            param = RkFieldConverter.bytes2entity(new SpeedParameter(), FrameCodec.paramPayload(response.data));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // Each of the three catch blocks does the same thing: print the trace, then report a
            // ParseError wrapped in ErrorParams.
            errorListener.onError(new ErrorParams(new ParseError(e)));
        } catch (RkFieldException e) {
            e.printStackTrace();
            errorListener.onError(new ErrorParams(new ParseError(e)));
        } catch (FieldConvertException e) {
            e.printStackTrace();
            errorListener.onError(new ErrorParams(new ParseError(e)));
        }
        // Null after a reported failure, so the caller gets both an error callback and a null
        // result.
        return param;
    }
}
