package com.garvatec.ble.toolbox.protocol;

import com.garvatec.ble.BleTarget;
import com.garvatec.ble.DefaultRetryPolicy;
import com.garvatec.ble.toolbox.BleRequest;
import com.garvatec.ble.toolbox.protocol.model.UpgradeResult;

/**
 * Sends one chunk of raw firmware bytes to the separate upgrade-data characteristic, with no
 * wrapping by FrameCodec.commandFrame.
 */
class UpgradeTransmitFrameDataRequest extends Rk4102Request<UpgradeResult> {

    /**
     * frameData is kept by reference, so the array must not change while this request is pending.
     */
    UpgradeTransmitFrameDataRequest(byte[] frameData, String address, BleRequest.OnResponseListener<UpgradeResult> listener, BleRequest.OnErrorListener errorListener) {
        // The only upgrade request here aimed at SPIRIT_UEUPGRADE_DATA.
        super(1, BleTarget.of(address, CGGattAttributes.SERVICE_SPIRIT_SYNC_DATA, CGGattAttributes.SPIRIT_UEUPGRADE_DATA), listener, errorListener);
        // data is passed as given, so the caller must already have framed it.
        data = frameData;
        // Same policy arguments as the packet requests.
        setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1));
        // The reply is not parsed, so the success callback always receives null; subscribers
        // must treat onNext(null) as an acknowledged chunk.
        setResponseDataParser((responseData -> null));
    }
}
