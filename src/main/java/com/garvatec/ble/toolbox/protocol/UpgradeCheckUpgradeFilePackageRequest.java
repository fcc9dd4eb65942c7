/*
 * Builds the firmware-check step of an upgrade. It serializes an UpgradeFirmwareCheck, frames it
 * with FrameCodec.commandFrame under 5 and writes it to the SPIRIT_UEUPGRADE characteristic. The
 * reply is then parsed into an UpgradeResult for the response listener.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.DefaultRetryPolicy;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmwareCheck;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

class UpgradeCheckUpgradeFilePackageRequest extends Rk4102Request<UpgradeResult> {

    UpgradeCheckUpgradeFilePackageRequest(UpgradeFirmwareCheck upgradeFirmwareCheck, String address, BleRequest.OnResponseListener<UpgradeResult> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE), listener, errorListener);
        try {
            // The check packet is the entity's bytes wrapped by FrameCodec.commandFrame with 5; the start and end
            // packets share this characteristic and use 1 and 3.
            data = FrameCodec.commandFrame(5, RkFieldConverter.entity2bytes(upgradeFirmwareCheck));
        } catch (Exception e) {
            // On a serialization failure the stack trace is printed and cancel gets the error
            // listener and the exception. The constructor still goes on to set the retry policy
            // and parser below.
            e.printStackTrace();
            cancel(errorListener, e);
        }
        setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        setResponseDataParser((responseData -> {
            UpgradeResult upgradeResult = null;
            try {
                // UpgradeResult reads bytes 1 and 2, so a reply shorter than 3 bytes throws
                // FieldConvertException. The error reaches errorListener as a ParseError, and the
                // parser returns null.
                upgradeResult = RkFieldConverter.bytes2entity(new UpgradeResult(), responseData.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            }
            return upgradeResult;
        }));
    }
}
