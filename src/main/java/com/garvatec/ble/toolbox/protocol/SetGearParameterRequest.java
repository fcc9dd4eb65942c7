package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Builds a BLE request that writes a GearParameter and emits the ConfigResult the device returns.
 */
class SetGearParameterRequest extends Rk4102Request<ConfigResult> {

    SetGearParameterRequest(GearParameter gearParameter, String address, BleRequest.OnResponseListener<ConfigResult> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        try {
            // This uses command 14 with a first argument of 1 and the serialized parameter. The
            // read in GetGearParameterRequest uses the same 14 with 0 and no payload.
            data = FrameCodec.paramFrame(1, 14, RkFieldConverter.entity2bytes(gearParameter));
        } catch (Exception e) {
            e.printStackTrace();
            // cancel gets the raw exception. The ParseError wrapping applies only to reply
            // parsing.
            cancel(errorListener, e);
        }
        // parseConfigResult is package-visible, not private, so code in this package can call it
        // directly with any listener and response.
        setResponseDataParser(response -> parseConfigResult(errorListener, response));
    }

    /**
     * On a conversion failure the subscriber gets a ParseError and null is returned.
     */
    Object parseConfigResult(OnErrorListener errorListener, BleResponse response) {
        ConfigResult result = null;
        try {
            // The raw response.data is converted without the FrameCodec.paramPayload step that the read parsers apply.
            result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            // All three catch blocks do the same thing. Each exception type ends up as a
            // ParseError sent to errorListener.
            errorListener.onError(new ErrorParams(new ParseError(e)));
        } catch (RkFieldException e) {
            e.printStackTrace();
            errorListener.onError(new ErrorParams(new ParseError(e)));
        } catch (FieldConvertException e) {
            e.printStackTrace();
            errorListener.onError(new ErrorParams(new ParseError(e)));
        }
        // The declared return type is Object even though the value is always a ConfigResult or
        // null.
        return result;
    }
}
