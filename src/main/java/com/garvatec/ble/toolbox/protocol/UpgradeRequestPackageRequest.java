/*
 * Builds the request that opens a firmware upgrade. An UpgradeFirmware is serialized, framed under
 * 8 and sent to SPIRIT_UEUPGRADE. The reply becomes an UpgradeRequestResult, not the UpgradeResult
 * that the packet requests return.
 */
package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.ParseError;
import com.garvatec.ble.BleTarget;
import com.garvatec.ble.DefaultRetryPolicy;
import com.garvatec.ble.FrameCodec;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeFirmware;
import com.garvatec.ble.toolbox.protocol.model.UpgradeRequestResult;
import com.garvatec.convert.RkFieldConverter;
import com.garvatec.convert.exception.FieldConvertException;
import com.garvatec.convert.exception.RkFieldException;

class UpgradeRequestPackageRequest extends Rk4102Request<UpgradeRequestResult> {

    UpgradeRequestPackageRequest(UpgradeFirmware upgradeFirmware, String address, BleRequest.OnResponseListener<UpgradeRequestResult> listener, BleRequest.OnErrorListener errorListener) {
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE), listener, errorListener);
        // Serialization of upgradeFirmware can throw; the catch sends that to onError
        // instead of letting it escape.
        try {
            // Command 8 sets this frame apart from the 1, 3 and 5 frames sent to the same
            // characteristic.
            data = FrameCodec.commandFrame(
                    8,
                    RkFieldConverter.entity2bytes(upgradeFirmware)
            );
        } catch (Exception e) {
            e.printStackTrace();
            cancel(errorListener, e);
        }
        // Of the upgrade requests only this one waits 30000; the packet requests wait 5000.
        setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                1.0F));

        /**
         * 设置RequestPacket的字段解析器
         */
        setResponseDataParser(response -> {
            // result starts as null, so when bytes2entity throws, the ParseError goes to onError
            // and the parser hands back null.
            UpgradeRequestResult result = null;
            try {
                result = RkFieldConverter.bytes2entity(new UpgradeRequestResult(), response.data);
            } catch (IllegalAccessException | RkFieldException | FieldConvertException e) {
                e.printStackTrace();
                // Only the three conversion exceptions are caught here; anything else thrown
                // during parsing leaves the lambda.
                errorListener.onError(new ErrorParams(new ParseError(e)));
            }
            return result;
        });
    }
}
