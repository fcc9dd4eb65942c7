/*
 * Holds thirteen one-position values at positions 0 to 12: a gear count followed by three blocks
 * of four settings, one block per gear. Each block is ordered speed percentage, current
 * percentage, speed-up factor, then speed-down factor. Block n therefore starts at position 4n-3,
 * so gear 2 occupies positions 5 to 8 and gear 3 positions 9 to 12. Every field is a plain int
 * with a getter and a setter that stores the value as given, with no range check.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class GearParameter {
    //挡位数量
    @RkField(position = 0, length = 1)
    private int gearCount;
    /**
     * Gear 1 block, positions 1 to 4, starting right after the count at position 0.
     */
    @RkField(position = 1, length = 1)
    private int maxLimitSpeedPercentage1;
    @RkField(position = 2, length = 1)
    private int maxLimitCurrentPercentage1;
    @RkField(position = 3, length = 1)
    private int speedUpFactor1;
    @RkField(position = 4, length = 1)
    private int speedDownFactor1;
    /**
     * Gear 2 block, positions 5 to 8, in the same four-field order as gear 1.
     */
    @RkField(position = 5, length = 1)
    private int maxLimitSpeedPercentage2;
    @RkField(position = 6, length = 1)
    private int maxLimitCurrentPercentage2;
    @RkField(position = 7, length = 1)
    private int speedUpFactor2;
    @RkField(position = 8, length = 1)
    private int speedDownFactor2;
    /**
     * Gear 3 block, positions 9 to 12, the last annotated positions in this record.
     */
    @RkField(position = 9, length = 1)
    private int maxLimitSpeedPercentage3;
    @RkField(position = 10, length = 1)
    private int maxLimitCurrentPercentage3;
    @RkField(position = 11, length = 1)
    private int speedUpFactor3;
    @RkField(position = 12, length = 1)
    private int speedDownFactor3;

    /**
     * The count is stored as given, and all three gear blocks exist whatever its value is, so
     * reading a block does not depend on the count.
     */
    public int getGearCount() {
        return gearCount;
    }

    /**
     * Nothing here ties the count to the number of filled blocks; changing it leaves the twelve
     * block fields untouched.
     */
    public void setGearCount(int gearCount) {
        this.gearCount = gearCount;
    }

    public int getMaxLimitSpeedPercentage1() {
        return maxLimitSpeedPercentage1;
    }

    /**
     * Like every setter in this class, this writes only its own field and leaves the matching
     * current and factor values of the same gear unchanged.
     */
    public void setMaxLimitSpeedPercentage1(int maxLimitSpeedPercentage1) {
        this.maxLimitSpeedPercentage1 = maxLimitSpeedPercentage1;
    }

    public int getMaxLimitCurrentPercentage1() {
        return maxLimitCurrentPercentage1;
    }

    public void setMaxLimitCurrentPercentage1(int maxLimitCurrentPercentage1) {
        this.maxLimitCurrentPercentage1 = maxLimitCurrentPercentage1;
    }

    public int getSpeedUpFactor1() {
        return speedUpFactor1;
    }

    public void setSpeedUpFactor1(int speedUpFactor1) {
        this.speedUpFactor1 = speedUpFactor1;
    }

    public int getSpeedDownFactor1() {
        return speedDownFactor1;
    }

    public void setSpeedDownFactor1(int speedDownFactor1) {
        this.speedDownFactor1 = speedDownFactor1;
    }

    public int getMaxLimitSpeedPercentage2() {
        return maxLimitSpeedPercentage2;
    }

    public void setMaxLimitSpeedPercentage2(int maxLimitSpeedPercentage2) {
        this.maxLimitSpeedPercentage2 = maxLimitSpeedPercentage2;
    }

    public int getMaxLimitCurrentPercentage2() {
        return maxLimitCurrentPercentage2;
    }

    public void setMaxLimitCurrentPercentage2(int maxLimitCurrentPercentage2) {
        this.maxLimitCurrentPercentage2 = maxLimitCurrentPercentage2;
    }

    public int getSpeedUpFactor2() {
        return speedUpFactor2;
    }

    public void setSpeedUpFactor2(int speedUpFactor2) {
        this.speedUpFactor2 = speedUpFactor2;
    }

    public int getSpeedDownFactor2() {
        return speedDownFactor2;
    }

    public void setSpeedDownFactor2(int speedDownFactor2) {
        this.speedDownFactor2 = speedDownFactor2;
    }

    public int getMaxLimitSpeedPercentage3() {
        return maxLimitSpeedPercentage3;
    }

    public void setMaxLimitSpeedPercentage3(int maxLimitSpeedPercentage3) {
        this.maxLimitSpeedPercentage3 = maxLimitSpeedPercentage3;
    }

    public int getMaxLimitCurrentPercentage3() {
        return maxLimitCurrentPercentage3;
    }

    public void setMaxLimitCurrentPercentage3(int maxLimitCurrentPercentage3) {
        this.maxLimitCurrentPercentage3 = maxLimitCurrentPercentage3;
    }

    public int getSpeedUpFactor3() {
        return speedUpFactor3;
    }

    public void setSpeedUpFactor3(int speedUpFactor3) {
        this.speedUpFactor3 = speedUpFactor3;
    }

    public int getSpeedDownFactor3() {
        return speedDownFactor3;
    }

    public void setSpeedDownFactor3(int speedDownFactor3) {
        this.speedDownFactor3 = speedDownFactor3;
    }

    @Override
    public String toString() {
        // Fields are listed in the same order as their positions, so the fifth value after
        // gearCount is maxLimitSpeedPercentage2 at position 5. That makes the output line up with
        // a raw frame read position by position.
        return "GearParameter{" +
                "gearCount=" + gearCount +
                ", maxLimitSpeedPercentage1=" + maxLimitSpeedPercentage1 +
                ", maxLimitCurrentPercentage1=" + maxLimitCurrentPercentage1 +
                ", speedUpFactor1=" + speedUpFactor1 +
                ", speedDownFactor1=" + speedDownFactor1 +
                ", maxLimitSpeedPercentage2=" + maxLimitSpeedPercentage2 +
                ", maxLimitCurrentPercentage2=" + maxLimitCurrentPercentage2 +
                ", speedUpFactor2=" + speedUpFactor2 +
                ", speedDownFactor2=" + speedDownFactor2 +
                ", maxLimitSpeedPercentage3=" + maxLimitSpeedPercentage3 +
                ", maxLimitCurrentPercentage3=" + maxLimitCurrentPercentage3 +
                ", speedUpFactor3=" + speedUpFactor3 +
                ", speedDownFactor3=" + speedDownFactor3 +
                '}';
    }
}
