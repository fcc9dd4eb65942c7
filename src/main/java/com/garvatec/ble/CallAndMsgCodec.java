/*
 * Packs the call and message reminder switches into a single byte.
 */
package com.garvatec.ble;

import com.garvatec.ble.toolbox.protocol.model.CallAndMsgParameter;

/**
 * 来电/短信提醒参数: 一个字节, bit0 来电提醒, bit1 短信提醒
 */
public class CallAndMsgCodec {

    public static byte[] encode(CallAndMsgParameter parameter) {
        // Only the low bit of each value counts: call 1 and msg 1 give 0b11 = 3, while call 2 and
        // msg 1 give 0b10 = 2.
        return new byte[]{(byte) ((parameter.getCallPrompt() & 1) | (parameter.getMsgPrompt() & 1) << 1)};
    }
}
