/*
 * Builds a write request that sets one on/off flag under parameter 21 on the SPIRIT_WRT_PARAM
 * characteristic and parses the reply into a ConfigResult.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

class SetGatewayStatusRequest extends Rk4102Request<ConfigResult> {

    SetGatewayStatusRequest(boolean open, String address, BleRequest.OnResponseListener<ConfigResult> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        // The body is a single byte made from open by FrameCodec.flagByte. With no entity
        // conversion there is no try block, and the frame is ready once the constructor returns.
        data = FrameCodec.paramFrame(
                1,
                21,
                FrameCodec.singleByte(FrameCodec.flagByte(open))
        );

        /**
         * 设置RequestPacket的字段解析器
         */
        setResponseDataParser(response -> {
            ConfigResult result = null;
            try {
                result = RkFieldConverter.bytes2entity(new ConfigResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            }
            // null is returned after the ParseError has gone to the error listener.
            return result;
        });
    }
}
