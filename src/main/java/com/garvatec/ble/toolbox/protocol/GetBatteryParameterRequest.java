/*
 * Reads the battery parameter block. The target is the write-parameter characteristic of the
 * sync-data service, and the parameter frame is built with rw 0, code 3 and no payload, so the
 * bytes are {0, 3, 0}. The parser strips the three-byte reply header with FrameCodec.paramPayload
 * and maps the rest onto a new BatteryParameter through RkFieldConverter. On a mapping failure it
 * reports a ParseError to errorListener and returns null.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

class GetBatteryParameterRequest extends Rk4102Request<BatteryParameter> {

    GetBatteryParameterRequest(String address, BleRequest.OnResponseListener<BatteryParameter> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        data = FrameCodec.paramFrame(0, 3, null);
        setResponseDataParser(new ResponseDataParser() {
            @Override
            public Object parse(BleResponse data) {
                BatteryParameter result = null;
                try {
                    // A reply shorter than three bytes throws from paramPayload, and only the
                    // converter's exceptions are caught here.
                    byte[] bytes = FrameCodec.paramPayload(data.data);
                    result = RkFieldConverter.bytes2entity(new BatteryParameter(), bytes);
                }
                catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                }
                return result;
            }
        });
    }
}
