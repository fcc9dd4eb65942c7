/*
 * Builds a write request for a SpeedParameter. The constructor serializes the entity, wraps it in
 * a frame for SPIRIT_WRT_PARAM, and installs a parser that turns the device's reply into a
 * ConfigResult.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.SpeedParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Writes speed parameters under command 19 and reports the device's ConfigResult.
 */
class SetSpeedParameterRequest extends Rk4102Request<ConfigResult> {

    SetSpeedParameterRequest(SpeedParameter speedParameter, String address, BleRequest.OnResponseListener<ConfigResult> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        try {
            // Converting the entity can throw. The catch turns that into onError before
            // anything is sent.
            data = FrameCodec.paramFrame(1, 19, RkFieldConverter.entity2bytes(speedParameter));
        } catch (Exception ex) {
            ex.printStackTrace();
            // cancel receives both the listener and the exception. The parser below is installed
            // even when this path runs.
            cancel(errorListener, ex);
        }
        setResponseDataParser(object -> {
            ConfigResult configResult = null;

            try {
                // The full reply bytes go straight into a new ConfigResult by field conversion.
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

            // null when any catch ran, otherwise the decoded result.
            return configResult;
        });
    }
}
