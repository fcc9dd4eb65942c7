package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.MotorControllerParameter;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Reads the motor controller parameter block from the device.
 */
class GetMotorControllerParameterRequest extends Rk4102Request<MotorControllerParameter> {

    /**
     * Writes {0, 18, 0} to the write-parameter characteristic and parses the reply.
     */
    GetMotorControllerParameterRequest(String address, BleRequest.OnResponseListener<MotorControllerParameter> listener, BleRequest.OnErrorListener errorListener) {
        // The request type stays 1 even for this read. The read or write choice is carried in the
        // frame built below.
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_WRT_PARAM), listener, errorListener);
        // This is a read (0) of command 18 with no payload.
        data = FrameCodec.paramFrame(0, 18, (byte[])null);
        // A new MotorControllerParameter is built per reply, and nothing is kept between calls.
        setResponseDataParser(object -> {
            MotorControllerParameter motorControllerParameter = null;

            // Fewer than 3 reply bytes throw IllegalArgumentException from paramPayload, outside
            // the three catches.
            try {
                // The reply frame is unwrapped by FrameCodec.paramPayload before its fields are mapped. The
                // ConfigResult parsers of the writes map object.a directly.
                motorControllerParameter = RkFieldConverter.bytes2entity(new MotorControllerParameter(), FrameCodec.paramPayload(object.data));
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

            // null means one of the catches reported a ParseError first.
            return motorControllerParameter;
        });
    }
}
