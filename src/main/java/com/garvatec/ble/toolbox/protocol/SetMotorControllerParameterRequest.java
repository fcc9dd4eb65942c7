/*
 * Builds a write request that serializes a MotorControllerParameter under parameter 18 and decodes
 * the device's reply into a ConfigResult. The constructor sets the target, builds the frame, then
 * installs a lambda parser for the response.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Writes a motor controller parameter block to the device and emits the device's ConfigResult.
 */
class SetMotorControllerParameterRequest extends Rk4102Request<ConfigResult> {

    SetMotorControllerParameterRequest(MotorControllerParameter motorControllerParameter, String address, BleRequest.OnResponseListener<ConfigResult> listener, BleRequest.OnErrorListener errorListener) {
        // The write goes to the SPIRIT_WRT_PARAM characteristic of the sync-data service. The
        // read in GetMotorControllerParameterRequest uses the same characteristic.
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        try {
            // entity2bytes runs before paramFrame, so a conversion exception skips assigning data
            // and lands in the catch, which hands it with errorListener to cancel.
            data = FrameCodec.paramFrame(1, 18, RkFieldConverter.entity2bytes(motorControllerParameter));
        } catch (Exception ex) {
            ex.printStackTrace();
            cancel(errorListener, ex);
        }
        setResponseDataParser(object -> {
            ConfigResult configResult = null;

            try {
                // The whole of object.data is decoded into a fresh ConfigResult, with nothing
                // stripped from the reply first.
                configResult = RkFieldConverter.bytes2entity(new ConfigResult(), object.data);
            } catch (IllegalAccessException ex) {
                ex.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(ex)));
            } catch (RkFieldException ex) {
                ex.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(ex)));
            } catch (FieldConvertException ex) {
                ex.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(ex)));
            }

            // Stays null when decoding fails, so the caller receives null alongside the error
            // callback.
            return configResult;
        });
    }
}
