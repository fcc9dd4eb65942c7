package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.TurboParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Reads one TurboParameter through the same characteristic that SetGatewayStatusRequest writes
 * to.
 */
class GetTurboParameterRequest extends Rk4102Request<TurboParameter> {

    GetTurboParameterRequest(String address, BleRequest.OnResponseListener<TurboParameter> listener, BleRequest.OnErrorListener errorListener) {
        // Same service, characteristic and method value as GetSpeedParameterRequest. The two
        // frames differ only in the second paramFrame argument: 20 here, 19 there.
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        // Unlike SetGatewayStatusRequest, which passes 1, 21 and a payload, this passes 0, 20 and no
        // payload.
        data = FrameCodec.paramFrame(0, 20, null);
        /**
         * 设置RequestPacket的字段解析器
         */
        setResponseDataParser(response -> {
            // Remains null if conversion throws; the subscriber has then already received a
            // ParseError.
            TurboParameter result = null;
            try {
                // The raw response goes through FrameCodec.paramPayload before conversion, unlike the other parsers,
                // which convert response.data directly.
                result = RkFieldConverter.bytes2entity(new TurboParameter(), FrameCodec.paramPayload(response.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                // Only these three checked types are caught. An unchecked exception from
                // paramPayload or the converter leaves the parser, and no ParseError is sent for
                // it.
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            }
            return result;
        });
    }
}
