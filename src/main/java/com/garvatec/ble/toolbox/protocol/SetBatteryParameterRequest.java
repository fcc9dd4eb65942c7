/*
 * Builds a write request that sends a serialized BatteryParameter under parameter 3 to the
 * SPIRIT_WRT_PARAM characteristic and turns the device's reply into a ConfigResult. The
 * constructor fills the inherited data frame first, then installs the parser that handles the
 * reply.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleResponse;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.BatteryParameter;
import com.garvatec.ble.toolbox.protocol.model.ConfigResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

class SetBatteryParameterRequest extends Rk4102Request<ConfigResult> {

    SetBatteryParameterRequest(BatteryParameter batteryParameter, String address, BleRequest.OnResponseListener<ConfigResult> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        try {
            byte[] bytes = RkFieldConverter.entity2bytes(batteryParameter);
            // First argument 1 marks a write; GetBatteryParameterRequest reads the same
            // parameter 3 with 0.
            data = FrameCodec.paramFrame(1, 3, bytes);
        } catch (Exception e) {
            e.printStackTrace();
            // A conversion failure leaves data unassigned by this constructor and hands the
            // exception, with errorListener, to cancel. The parser below is still installed.
            cancel(errorListener, e);
        }
        setResponseDataParser(new ResponseDataParser() {
            @Override
            public Object parse(BleResponse data) {
                ConfigResult result = null;
                try {
                    // The reply is converted directly from data.data without the FrameCodec.paramPayload step used by
                    // the get requests.
                    result = RkFieldConverter.bytes2entity(new ConfigResult(), data.data);
                }
                catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                    e.printStackTrace();
                    errorListener.onError(new ErrorParams(new ParseError(e)));
                }
                // After a conversion failure the listener has received a ParseError and null is
                // returned, so the caller gets both an error callback and a null result.
                return result;
            }
        });
    }
}
