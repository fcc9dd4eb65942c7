/*
 * Reads the remaining range status by writing the frame {0, 15, 0} to the write-parameter
 * characteristic. The reply's three-byte header is stripped, and the rest is mapped onto a new
 * RemainderRangeStatus. A mapping failure sends a ParseError to errorListener and the parser
 * returns null.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.RemainderRangeStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

class GetRemainderRangeStatusRequest extends Rk4102Request<RemainderRangeStatus> {

    GetRemainderRangeStatusRequest(String address, BleRequest.OnResponseListener<RemainderRangeStatus> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        data = FrameCodec.paramFrame(0, 15, null);
        // The parser here is a raw ResponseDataParser, so parse returns Object rather than
        // RemainderRangeStatus.
        setResponseDataParser(new ResponseDataParser() {
            @Override
            public Object parse(BleResponse data) {
                RemainderRangeStatus result = null;
                try {
                    // The raw response goes through FrameCodec.paramPayload before conversion, which the write-side
                    // parsers skip and convert data.data directly.
                    byte[] bytes = FrameCodec.paramPayload(data.data);
                    result = RkFieldConverter.bytes2entity(new RemainderRangeStatus(), bytes);
                }
                catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                }
                // Null signals a failed mapping that errorListener has already received.
                return result;
            }
        });
    }
}
