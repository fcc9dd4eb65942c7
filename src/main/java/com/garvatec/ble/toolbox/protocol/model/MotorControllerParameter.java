/*
 * Holds two one-position int settings, reusableParams at position 0 and pwmDeadTime at position 1.
 * The setters store values unchecked, and toString prints both in position order.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class MotorControllerParameter {
    @RkField(position = 0, length = 1)
    private int reusableParams;
    @RkField(position = 1, length = 1)
    private int pwmDeadTime;

    public int getReusableParams() {
        return reusableParams;
    }

    public void setReusableParams(int reusableParams) {
        this.reusableParams = reusableParams;
    }

    public int getPwmDeadTime() {
        return pwmDeadTime;
    }

    public void setPwmDeadTime(int pwmDeadTime) {
        this.pwmDeadTime = pwmDeadTime;
    }

    @Override
    public String toString() {
        return "MotorControllerParameter{" +
                "reusableParams=" + reusableParams +
                ", pwmDeadTime=" + pwmDeadTime +
                '}';
    }
}
