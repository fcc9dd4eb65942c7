/*
 * Reads the gear parameter by writing the frame {0, 14, 0} to the write-parameter characteristic.
 * The reply is stripped of its three-byte header and mapped onto a new GearParameter. The parser
 * lambda delegates to parseGearParameter, which reports any mapping failure to errorListener as a
 * ParseError and returns null.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.GearParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Builds a BLE request that reads the GearParameter that SetGearParameterRequest writes, and
 * emits it once.
 */
class GetGearParameterRequest extends Rk4102Request<GearParameter> {

    GetGearParameterRequest(String address, BleRequest.OnResponseListener<GearParameter> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        // This is command 14 with 0 and no payload, the read form of the write.
        data = FrameCodec.paramFrame(0, 14, null);
        // The lambda passes the constructor's errorListener in explicitly, because
        // parseGearParameter takes the listener as an argument.
        setResponseDataParser(response -> parseGearParameter(errorListener, response));
    }

    Object parseGearParameter(OnErrorListener errorListener, BleResponse response) {
        GearParameter param = null;
        try {
            // A reply shorter than three bytes throws from paramPayload, which none of the catches
            // below handles.
            param = RkFieldConverter.bytes2entity(new GearParameter(), FrameCodec.paramPayload(response.data));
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
        // Null whenever mapping failed, after the listener has been called.
        return param;
    }
}
