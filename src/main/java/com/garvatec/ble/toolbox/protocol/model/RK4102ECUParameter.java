/*
 * Holds six settings laid out over seven positions: five one-position values at positions 0 to 4,
 * then pagingCycle across positions 5 and 6. Every field is a plain int with a getter and a setter
 * that stores values unchecked. toString prints the fields in position order.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class RK4102ECUParameter {
    @RkField(position = 0, length = 1)
    private int vibrationLevel;
    @RkField(position = 1, length = 1)
    private int lcdScreenCode;
    @RkField(position = 2, length = 1)
    private int traRemoteControlSwitch;
    @RkField(position = 3, length = 1)
    private int batteryType;
    @RkField(position = 4, length = 1)
    private int gpsType;
    /**
     * The only field here that spans two positions, so the record ends at position 6 and a new
     * field would start at position 7.
     */
    @RkField(position = 5, length = 2)
    private int pagingCycle;

    public int getVibrationLevel() {
        return vibrationLevel;
    }

    public void setVibrationLevel(int vibrationLevel) {
        this.vibrationLevel = vibrationLevel;
    }

    public int getLcdScreenCode() {
        return lcdScreenCode;
    }

    public void setLcdScreenCode(int lcdScreenCode) {
        this.lcdScreenCode = lcdScreenCode;
    }

    public int getTraRemoteControlSwitch() {
        return traRemoteControlSwitch;
    }

    public void setTraRemoteControlSwitch(int traRemoteControlSwitch) {
        this.traRemoteControlSwitch = traRemoteControlSwitch;
    }

    public int getBatteryType() {
        return batteryType;
    }

    public void setBatteryType(int batteryType) {
        this.batteryType = batteryType;
    }

    public int getGpsType() {
        return gpsType;
    }

    public void setGpsType(int gpsType) {
        this.gpsType = gpsType;
    }

    public int getPagingCycle() {
        return pagingCycle;
    }

    /**
     * Stored as given; the int can hold more than two positions would carry, and nothing here
     * narrows it.
     */
    public void setPagingCycle(int pagingCycle) {
        this.pagingCycle = pagingCycle;
    }

    @Override
    public String toString() {
        return "RK4102ECUParameter{" +
                "vibrationLevel=" + vibrationLevel +
                ", lcdScreenCode=" + lcdScreenCode +
                ", traRemoteControlSwitch=" + traRemoteControlSwitch +
                ", batteryType=" + batteryType +
                ", gpsType=" + gpsType +
                ", pagingCycle=" + pagingCycle +
                '}';
    }
}
