/*
 * Builds the closing step of an upgrade. An UpgradeEndPackage is serialized, framed under 3 and
 * written to SPIRIT_UEUPGRADE, and the reply is parsed into an UpgradeResult.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.DefaultRetryPolicy;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeEndPackage;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

class UpgradeEndPackageRequest extends Rk4102Request<UpgradeResult> {

    UpgradeEndPackageRequest(UpgradeEndPackage upgradeEndPackage, String address, BleRequest.OnResponseListener<UpgradeResult> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE), listener, errorListener);
        try {
            // The end packet is the entity's bytes wrapped by FrameCodec.commandFrame with 3, setting it apart from
            // start (1) and firmware check (5).
            data = FrameCodec.commandFrame(3, RkFieldConverter.entity2bytes(upgradeEndPackage));
        } catch (Exception e) {
            // A conversion failure is only printed and passed to cancel with the error listener,
            // and the assignment to data does not happen.
            e.printStackTrace();
            cancel(errorListener, e);
        }
        // Uses the same policy values, 5000, 0 and 1, as the start and firmware-check requests.
        setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        setResponseDataParser((responseData -> {
            UpgradeResult upgradeResult = null;
            try {
                upgradeResult = RkFieldConverter.bytes2entity(new UpgradeResult(), responseData.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                // A parse failure reaches errorListener here, and the lambda then returns null
                // instead of throwing.
                errorListener.onError(new ErrorParams(new ParseError(e)));
            }
            return upgradeResult;
        }));
    }
}
