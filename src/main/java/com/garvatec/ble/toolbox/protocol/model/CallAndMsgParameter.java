/*
 * Holds two one-bit flags packed into the single unit at position 0: callPrompt at bit 0 and
 * msgPrompt at bit 1.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class CallAndMsgParameter {

    @RkField(position = 0, length = 1, bitLength = 1, bitPosition = 0)
    private int callPrompt;
    @RkField(position = 0, length = 1, bitLength = 1, bitPosition = 1)
    private int msgPrompt;

    public int getCallPrompt() {
        return callPrompt;
    }

    /**
     * Only 0 or 1 fits a one-bit field, though these setters accept any int.
     */
    public void setCallPrompt(int callPrompt) {
        this.callPrompt = callPrompt;
    }

    public int getMsgPrompt() {
        return msgPrompt;
    }

    public void setMsgPrompt(int msgPrompt) {
        this.msgPrompt = msgPrompt;
    }

    @Override
    public String toString() {
        return "CallAndMsgParameter{" +
                "callPrompt=" + callPrompt +
                ", msgPrompt=" + msgPrompt +
                '}';
    }
}
