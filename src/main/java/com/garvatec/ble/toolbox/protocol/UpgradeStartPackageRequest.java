package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.DefaultRetryPolicy;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;
import com.garvatec.ble.toolbox.protocol.model.UpgradeStartPackage;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

/**
 * Emits one UpgradeResult for the start packet, written to the upgrade characteristic.
 */
class UpgradeStartPackageRequest extends Rk4102Request<UpgradeResult> {

    UpgradeStartPackageRequest(UpgradeStartPackage upgradeStartPackage, String address, BleRequest.OnResponseListener<UpgradeResult> listener, BleRequest.OnErrorListener errorListener) {
        // Same service and characteristic as the end and firmware check packets.
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE), listener, errorListener);
        // entity2bytes makes the payload as long as the furthest annotated field of
        // UpgradeStartPackage, and unset gaps stay zero bytes.
        try {
            // Packet is the entity's bytes wrapped by FrameCodec.commandFrame with 1; the end and firmware-check
            // packets use 3 and 5 on the same characteristic, so the number is what tells them
            // apart.
            data = FrameCodec.commandFrame(1, RkFieldConverter.entity2bytes(upgradeStartPackage));
        } catch (Exception e) {
            e.printStackTrace();
            cancel(errorListener, e);
        }
        // Same retry arguments as the end and check packets. The upgrade request itself uses
        // 30000.
        setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        // If conversion fails, onError is sent from here and null is returned, so the success
        // callback may later see null after the error.
        setResponseDataParser((responseData -> {
            UpgradeResult upgradeResult = null;
            try {
                // A parsed reply can still report failure: result is byte 1 of the frame and
                // reason is byte 2.
                upgradeResult = RkFieldConverter.bytes2entity(new UpgradeResult(), responseData.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                errorListener.onError(new ErrorParams(new ParseError(e)));
            }
            return upgradeResult;
        }));
    }
}
