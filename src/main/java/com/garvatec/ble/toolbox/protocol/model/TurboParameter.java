/*
 * Holds three one-position values at positions 0 to 2, one each for the low, middle and high gear.
 * The accessors store values unchecked, and toString prints them in position order.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class TurboParameter {

    //低挡
    @RkField(position = 0, length = 1)
    private int lowGear;
    //中挡
    @RkField(position = 1, length = 1)
    private int midGear;
    //高挡
    @RkField(position = 2, length = 1)
    private int highGear;

    public int getLowGear() {
        return lowGear;
    }

    /**
     * Each gear's value is set on its own; no relation among the three, such as low not exceeding
     * high, is checked here.
     */
    public void setLowGear(int lowGear) {
        this.lowGear = lowGear;
    }

    public int getMidGear() {
        return midGear;
    }

    public void setMidGear(int midGear) {
        this.midGear = midGear;
    }

    public int getHighGear() {
        return highGear;
    }

    public void setHighGear(int highGear) {
        this.highGear = highGear;
    }

    @Override
    public String toString() {
        return "TurboParameter{" +
                "lowGear=" + lowGear +
                ", midGear=" + midGear +
                ", highGear=" + highGear +
                '}';
    }
}
