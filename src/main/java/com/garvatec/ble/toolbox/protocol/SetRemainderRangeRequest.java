/*
 * Builds a write request that sends one display flag under parameter 15 to SPIRIT_WRT_PARAM and
 * parses the reply into a ConfigResult.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

class SetRemainderRangeRequest extends Rk4102Request<ConfigResult> {

    SetRemainderRangeRequest(boolean display, String address, BleRequest.OnResponseListener<ConfigResult> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        // The flag becomes a one-byte body through flagByte and singleByte. There is no try block,
        // so nothing here reaches cancel.
        data = FrameCodec.paramFrame(1, 15, FrameCodec.singleByte(FrameCodec.flagByte(display)));
        setResponseDataParser(new ResponseDataParser() {
            @Override
            public Object parse(BleResponse data) {
                ConfigResult result = null;
                try {
                    result = RkFieldConverter.bytes2entity(new ConfigResult(), data.data);
                }
                catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                }
                // null after a failed decode, once the ParseError has been reported.
                return result;
            }
        });
    }
}
