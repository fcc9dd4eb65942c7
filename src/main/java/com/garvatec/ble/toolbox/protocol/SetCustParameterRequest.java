package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.ble.toolbox.protocol.model.CustParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Writes a CustParameter and emits the device's ConfigResult once, then completes.
 */
class SetCustParameterRequest extends Rk4102Request<ConfigResult> {

    SetCustParameterRequest(CustParameter custParameter, String address, BleRequest.OnResponseListener<ConfigResult> listener, BleRequest.OnErrorListener errorListener) {
        // The target is the same service and characteristic as the other parameter writes. Only
        // the frame code 23 distinguishes this one.
        super(1, BleTarget.of(address,
                CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA,
                CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        // Any exception while building, including entity conversion, goes to the subscriber
        // through onError.
        try {
            // The entity is converted to bytes up front, so a conversion failure stops the write
            // before anything is sent.
            byte[] b2 = RkFieldConverter.entity2bytes(custParameter);
            // Same code 23 as GetCustParameterRequest, with 1 here in place of 0 there, and
            // the converted body attached.
            data = FrameCodec.paramFrame(1, 23, b2);
        } catch (Exception ex) {
            ex.printStackTrace();
            // cancel gets the unwrapped exception. Only the reply-parsing path below wraps
            // failures in ParseError.
            cancel(errorListener, ex);
        }
        // This runs whether or not serialization succeeded, so the request always has a parser.
        setResponseDataParser(new ResponseDataParser<ConfigResult>() {
            @Override
            public ConfigResult parse(BleResponse d) {
                // Returning null after onError leaves the subscriber already terminated by the
                // ParseError.
                ConfigResult data = null;
                try {
                    data = RkFieldConverter.bytes2entity(
                            new ConfigResult(), d.data);
                } catch (IllegalAccessException | RkFieldException
                        | FieldConvertException ex) {
                    ex.printStackTrace();
                    // IllegalAccessException, RkFieldException and FieldConvertException all reach
                    // the subscriber as one ParseError type.
                    errorListener.onError(new ErrorParams(new ParseError(ex)));
                }
                return data;
            }
        });
    }
}
