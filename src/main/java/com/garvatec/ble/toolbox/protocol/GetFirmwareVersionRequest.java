/*
 * Queries the firmware version by writing a parameter frame with rw 0, code 241 and one payload
 * byte carrying the requested type. The reply header is stripped with paramPayload, and the rest
 * is mapped onto a FirmwareVersion. On a mapping failure it reports a ParseError to errorListener
 * and returns null.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.FirmwareVersion;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Firmware version query. This is a write with a payload rather than a plain read.
 */
class GetFirmwareVersionRequest extends Rk4102Request<FirmwareVersion> {

    GetFirmwareVersionRequest(int type, String address, BleRequest.OnResponseListener<FirmwareVersion> listener, BleRequest.OnErrorListener errorListener) {
        // method 1: write the version query payload
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        // For type 1 the frame is {0, (byte) 241, 1, 1}. 241 does not fit a signed byte and is
        // stored as -15, and type keeps only its low 8 bits.
        data = FrameCodec.paramFrame(0, 241, new byte[]{(byte) type});
        setResponseDataParser(new ResponseDataParser<FirmwareVersion>() {
            @Override
            public FirmwareVersion parse(BleResponse response) {
                FirmwareVersion firmwareVersion = null;

                try {
                    // Unlike the fault read, the response bytes pass through FrameCodec.paramPayload before
                    // conversion.
                    firmwareVersion = RkFieldConverter.bytes2entity(new FirmwareVersion(), FrameCodec.paramPayload(response.data));
                } catch (IllegalAccessException | RkFieldException | FieldConvertException ex) {
                    ex.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(ex)));
                }
                // Null here means mapping failed and errorListener has already been told.
                return firmwareVersion;
            }
        });
    }
}
