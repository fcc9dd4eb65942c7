/*
 * Builds the byte frames sent to the device and strips the header from parameter replies.
 */
package com.garvatec.ble;

import java.util.Arrays;

/**
 * 协议帧: 参数帧 [读写, 编码, 长度] + 数据; 命令帧 [命令] + 数据
 */
public class FrameCodec {

    public static byte[] paramFrame(int rw, int code, byte[] payload) {
        // A null payload is allowed and yields a bare three-byte header, so paramFrame(0, 3, null)
        // is {0, 3, 0}.
        int length = payload == null ? 0 : payload.length;
        byte[] frame = new byte[3 + length];
        frame[0] = (byte) rw;
        frame[1] = (byte) code;
        // The length keeps only the low 8 bits, so the header matches the payload only for
        // payloads of up to 255 bytes.
        frame[2] = (byte) length;
        if (payload != null) {
            System.arraycopy(payload, 0, frame, 3, length);
        }
        return frame;
    }

    /**
     * 参数帧的数据部分
     */
    public static byte[] paramPayload(byte[] reply) {
        // Drops the three header bytes. A three-byte reply yields an empty array, and anything
        // shorter throws.
        return Arrays.copyOfRange(reply, 3, reply.length);
    }

    public static byte[] commandFrame(int cmd) {
        return new byte[]{(byte) cmd};
    }

    public static byte[] commandFrame(int cmd, byte[] payload) {
        // Unlike paramFrame, this overload needs a non-null payload; with a two-byte payload {a,
        // b} the frame is {cmd, a, b}.
        byte[] frame = new byte[1 + payload.length];
        frame[0] = (byte) cmd;
        System.arraycopy(payload, 0, frame, 1, payload.length);
        return frame;
    }

    public static byte flagByte(boolean value) {
        return (byte) (value ? 1 : 0);
    }

    public static byte[] singleByte(byte value) {
        return new byte[]{value};
    }
}
