/*
 * Reads the customer parameter block. The target is the write-parameter characteristic, and the
 * frame is {0, 23, 0}: rw 0, code 23, no payload. Reply bytes after the three-byte header are
 * mapped onto a new CustParameter. When mapping fails, errorListener receives a ParseError and the
 * parser returns null.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

class GetCustParameterRequest extends Rk4102Request<CustParameter> {

    GetCustParameterRequest(String address, BleRequest.OnResponseListener<CustParameter> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address,
                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        data = FrameCodec.paramFrame(0, 23, null);
        setResponseDataParser(new ResponseDataParser<CustParameter>() {
            @Override
            public CustParameter parse(BleResponse d) {
                // This local named data shadows the request's data field inside the parser, so the
                // frame assigned above is not touched.
                CustParameter data = null;
                try {
                    // Unlike the write paths, the response bytes pass through FrameCodec.paramPayload before
                    // conversion, so the entity is not built from d.data directly.
                    data = RkFieldConverter.bytes2entity(
                            new CustParameter(), FrameCodec.paramPayload(d.data));
                } catch (IllegalAccessException | RkFieldException
                        | FieldConvertException ex) {
                    ex.printStackTrace();
                    // The error goes straight to the errorListener captured from the constructor,
                    // and then null is still returned.
                    errorListener.onError(new ErrorParams(new ParseError(ex)));
                }
                return data;
            }
        });
    }
}
