/*
 * Reads vehicle status from SPIRIT_SYNCDATA. Unlike the upgrade requests, it passes 0 as the first
 * super argument, assigns no data and sets no retry policy. Only a response parser is installed,
 * which turns the reply bytes into a VehicleStatus through RkFieldConverter.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.ResponseDataParser;
import com.garvatec.ble.toolbox.protocol.model.VehicleStatus;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Reads the sync data characteristic and emits the parsed vehicle status.
 */
class VehicleStatusRequest extends Rk4102Request<VehicleStatus> {

    VehicleStatusRequest(String address, BleRequest.OnResponseListener<VehicleStatus> listener, BleRequest.OnErrorListener errorListener) {
        super(0, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_SYNCDATA), listener, errorListener);
        // Conversion failures are reported to errorListener as a ParseError. The parser then
        // returns null, because the assignment to vehicleStatus never completes.
        ResponseDataParser dataParser = responseData -> {
            VehicleStatus vehicleStatus = null;
            try {
                vehicleStatus = RkFieldConverter.bytes2entity(new VehicleStatus(), responseData.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            }
            return vehicleStatus;
        };
        setResponseDataParser(dataParser);
    }
}
