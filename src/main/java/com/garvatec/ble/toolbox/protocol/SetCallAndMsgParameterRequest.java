/*
 * Builds a write request carrying a CallAndMsgParameter under parameter 24 to SPIRIT_WRT_PARAM and
 * decodes the device's answer into a ConfigResult. The frame is assembled eagerly in the
 * constructor, and the parser runs later on the reply.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

class SetCallAndMsgParameterRequest extends Rk4102Request<ConfigResult> {

    SetCallAndMsgParameterRequest(CallAndMsgParameter callAndMsgParameter, String address, BleRequest.OnResponseListener<ConfigResult> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address,
                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        // This body is built by CallAndMsgCodec.encode, not RkFieldConverter, so its byte layout follows a
        // different encoder than CustParameter.
        byte[] b2 = com.garvatec.ble.CallAndMsgCodec.encode(callAndMsgParameter);
        // Encoding sits outside any try block, so anything CallAndMsgCodec.encode or paramFrame
        // throws leaves the constructor instead of reaching cancel and the error listener.
        data = FrameCodec.paramFrame(1, 24, b2);
        setResponseDataParser(new ResponseDataParser<ConfigResult>() {
            @Override
            public ConfigResult parse(BleResponse d) {
                // This local ConfigResult named data hides the request's data field inside parse,
                // so the outgoing frame cannot be reached by that name here.
                ConfigResult data = null;
                try {
                    // The reply is decoded directly from d.data, the same as the other write
                    // paths.
                    data = RkFieldConverter.bytes2entity(
                            new ConfigResult(), d.data);
                } catch (IllegalAccessException | RkFieldException
                        | FieldConvertException ex) {
                    ex.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(ex)));
                }
                // A conversion failure reports a ParseError and then returns null as the parsed
                // result.
                return data;
            }
        });
    }
}
