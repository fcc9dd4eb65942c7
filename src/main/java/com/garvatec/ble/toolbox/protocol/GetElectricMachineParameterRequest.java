package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Reads the ElectricMachineParameter from the device. It uses the same service and
 * characteristic as the write, with the first argument of FrameCodec.paramFrame set to 0 and no payload.
 */
class GetElectricMachineParameterRequest extends Rk4102Request<ElectricMachineParameter> {

    GetElectricMachineParameterRequest(String address, BleRequest.OnResponseListener<ElectricMachineParameter> listener, BleRequest.OnErrorListener errorListener) {
        // Method 1 writes the frame; the read-versus-write choice is its first byte.
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        // The sent bytes are {0, 2, 0}: code 2 with an empty payload.
        data = FrameCodec.paramFrame(0, 2, null);
        setResponseDataParser(responseParser(errorListener));
    }

    /**
     * The response bytes are first passed through FrameCodec.paramPayload before entity mapping, whereas the write
     * replies are mapped directly. On a conversion failure it emits a ParseError and returns null.
     */
    private ResponseDataParser responseParser(final OnErrorListener errorListener) {
        // Builds a fresh entity per reply, so earlier results are never overwritten.
        return response -> {
            try {
                // Fewer than 3 reply bytes throw IllegalArgumentException from paramPayload, which
                // the catch does not cover.
                return RkFieldConverter.bytes2entity(new ElectricMachineParameter(),
                        FrameCodec.paramPayload(response.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                final Exception e = ex;
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
                return null;
            }
        };
    }
}
