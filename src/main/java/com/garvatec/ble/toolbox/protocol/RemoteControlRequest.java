package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.RemoteControlResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Writes key function command type to the vehicle and emits the parsed result. Unlike the
 * parameter classes, this one sends no entity body.
 */
class RemoteControlRequest extends Rk4102Request<RemoteControlResult> {
    /**
     * These values are passed as type to FrameCodec.commandFrame. They are not sequential: 3 is
     * not among them, and TYPE_UNLOCK is 17 while TYPE_LOCK is 0.
     */
    static final int TYPE_LOCK = 0;
    static final int TYPE_UNLOCK = 17;
    static final int TYPE_FIND = 1;
    static final int TYPE_OPENBOX = 2;
    static final int TYPE_POWERON = 4;
    static final int TYPE_POWEROFF = 5;

    /**
     * type is not checked against the TYPE_ constants, so any int reaches commandFrame unchanged.
     */
    RemoteControlRequest(String address, int type, BleRequest.OnResponseListener<RemoteControlResult> listener, BleRequest.OnErrorListener errorListener) {
        // This is the same characteristic as the other key function commands; only the argument to
        // FrameCodec.commandFrame differs.
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_KEYFUNC), listener, errorListener);
        data = FrameCodec.commandFrame(type);
        // A new RemoteControlResult is filled from the response bytes each time. If conversion
        // throws, the subscriber gets a ParseError and the parser returns null.
        ResponseDataParser dataParser = responseData -> {
            RemoteControlResult remoteControlResult = null;
            try {
                // response.data goes to the converter whole, with no FrameCodec.paramPayload step
                // in between, so RemoteControlResult is filled from the full response bytes.
                remoteControlResult = RkFieldConverter.bytes2entity(new RemoteControlResult(), responseData.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            }
            return remoteControlResult;
        };
        setResponseDataParser(dataParser);
    }
}
