package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.ElectricMachineParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Writes an ElectricMachineParameter to the device over BLE and emits the ConfigResult the
 * device returns.
 */
class SetElectricMachineParameterRequest extends Rk4102Request<ConfigResult> {

    SetElectricMachineParameterRequest(ElectricMachineParameter electricMachineParameter, String address, BleRequest.OnResponseListener<ConfigResult> listener, BleRequest.OnErrorListener errorListener) {
        // Same service, characteristic and first argument as the ECU write. This one passes code 2
        // instead of 22.
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        try {
            // The parameter entity is serialized before anything is sent. A conversion failure
            // is therefore caught below and reported through onError, and nothing is sent.
            data = FrameCodec.paramFrame(1, 2, RkFieldConverter.entity2bytes(electricMachineParameter));
        } catch (final Exception e) {
            e.printStackTrace();
            // cancel receives the exception unwrapped. Only reply parsing wraps failures in
            // ParseError.
            cancel(errorListener, e);
        }
        // The parser is set even after a failed serialization, so every instance has one.
        setResponseDataParser(responseParser(errorListener));
    }

    /**
     * A parse failure reports a ParseError to the subscriber and returns null. The raw response
     * bytes are mapped onto a new ConfigResult without further decoding.
     */
    private ResponseDataParser responseParser(final OnErrorListener errorListener) {
        // Each reply is mapped onto a fresh ConfigResult instance, so no state is shared between
        // responses.
        return response -> {
            try {
                return RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                final Exception e = ex;
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
                return null;
            }
        };
    }
}
