/*
 * Builds a write request that sends a serialized RemoteController under parameter 12 to
 * SPIRIT_WRT_PARAM and decodes the device's reply into a ConfigResult.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.RemoteController;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Writes a RemoteController entry and emits the device's ConfigResult.
 */
class SyncRemoteControllerRequest extends Rk4102Request<ConfigResult> {

    SyncRemoteControllerRequest(RemoteController remoteController, String address, BleRequest.OnResponseListener<ConfigResult> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        try {
            // entity2bytes can throw; the catch turns that into onError, and nothing is sent.
            data = FrameCodec.paramFrame(1, 12, RkFieldConverter.<RemoteController>entity2bytes(remoteController));
        } catch (Exception e) {
            e.printStackTrace();
            // The exception and errorListener go to cancel. The response parser is still set
            // afterwards.
            cancel(errorListener, e);
        }
        // The lambda parameter is named e, which is why the catch below must use e1: Java forbids
        // redeclaring a lambda parameter's name inside its body.
        setResponseDataParser(e -> {
            ConfigResult result = null;
            try {
                // The explicit type witnesses only restate what the arguments already infer.
                result = RkFieldConverter.<ConfigResult>bytes2entity(new ConfigResult(), e.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e1) {
                e1.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e1)));
            }
            // On failure the ParseError has gone out and null is returned.
            return result;
        });
    }
}
