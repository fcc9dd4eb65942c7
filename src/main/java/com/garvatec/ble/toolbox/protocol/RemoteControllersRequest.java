/*
 * Reads one remote-controller record chosen by index. The written frame carries the index as its
 * only payload byte. The reply is converted into a new RemoteController, and a conversion failure
 * is sent to the error listener while null is returned.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

class RemoteControllersRequest extends Rk4102Request<RemoteController> {

    RemoteControllersRequest(int index, String address, BleRequest.OnResponseListener<RemoteController> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        // The cast keeps only the low eight bits, so index must lie in 0–255; for example 256 is
        // sent as 0 and 300 as 44.
        data = FrameCodec.paramFrame(0, 12, new byte[]{(byte) index});
        // The payload passes through FrameCodec.paramPayload before conversion, unlike the other requests here, which
        // hand BleResponse.data to bytes2entity directly.
        setResponseDataParser(e -> {
            RemoteController remoteController = null;
            try {
                remoteController = RkFieldConverter.<RemoteController>bytes2entity(new RemoteController(), FrameCodec.paramPayload(e.data));
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e1) {
                e1.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e1)));
            }
            // Null after a conversion failure that has already been reported to errorListener.
            return remoteController;
        });
    }
}
