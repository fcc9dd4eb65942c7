/*
 * Holds four one-position speed settings at positions 0 to 3: maxSpeed, pushSpeed, backSpeed and
 * repairSpeed. The accessors store values unchecked, and toString prints them in position order.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class SpeedParameter {
    @RkField(position = 0, length = 1)
    private int maxSpeed;
    @RkField(position = 1, length = 1)
    private int pushSpeed;
    @RkField(position = 2, length = 1)
    private int backSpeed;
    @RkField(position = 3, length = 1)
    private int repairSpeed;

    public int getMaxSpeed() {
        return maxSpeed;
    }

    /**
     * No ordering between maxSpeed and the other three speeds is enforced here. Each setter stores
     * its own value independently.
     */
    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public int getPushSpeed() {
        return pushSpeed;
    }

    public void setPushSpeed(int pushSpeed) {
        this.pushSpeed = pushSpeed;
    }

    public int getBackSpeed() {
        return backSpeed;
    }

    public void setBackSpeed(int backSpeed) {
        this.backSpeed = backSpeed;
    }

    public int getRepairSpeed() {
        return repairSpeed;
    }

    public void setRepairSpeed(int repairSpeed) {
        this.repairSpeed = repairSpeed;
    }

    @Override
    public String toString() {
        return "SpeedParameter{" +
                "maxSpeed=" + maxSpeed +
                ", pushSpeed=" + pushSpeed +
                ", backSpeed=" + backSpeed +
                ", repairSpeed=" + repairSpeed +
                '}';
    }
}
