/*
 * Maps a fixed battery settings layout onto eleven int fields through RkField annotations: eight
 * one-unit values at positions 0 to 7, then three two-unit values at 8, 10 and 12, ending at 14.
 * Each position equals the previous position plus its length, so there are no gaps or overlaps.
 * The class does no conversion itself; its getters and setters only read and write the fields, and
 * toString dumps them.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class BatteryParameter {

    /**
     * Positions 0 through 7 each hold one unit; an int field holds far more than one unit carries,
     * and nothing in this class narrows it.
     */
    @RkField(length = 1, position = 0)
    private int ratedVoltage;//额定电压
    @RkField(length = 1, position = 1)
    private int batteryNumber;//单片电池节点数

    @RkField(length = 1, position = 2)
    private int ahAmount;//AH数

    @RkField(length = 1, position = 3)
    private int dischargeCoefficient;//放电系数

    @RkField(length = 1, position = 4)
    private int batteryAttenuationCoefficient;//电池衰减系数

    @RkField(length = 1, position = 5)
    private int temperatureCoefficient;//温度系数

    @RkField(length = 1, position = 6)
    private int defaultMileage;//默认续航里程

    @RkField(length = 1, position = 7)
    private int endurMileageCompParams;//续航里程补偿参数


    /**
     * The two-unit block starts at 8 because the eight single-unit fields fill 0 to 7; widening
     * any earlier field means moving this and every later position.
     */
    @RkField(length = 2, position = 8)
    private int upperLimitVoltage;//电压上限

    @RkField(length = 2, position = 10)
    private int lowerLimitVoltage;//电压下限

    /**
     * This field ends at position 13, so the whole layout spans 14 units.
     */
    @RkField(length = 2, position = 12)
    private int alarmVoltage;//报警电压


    public int getRatedVoltage() {
        return ratedVoltage;
    }

    /**
     * Setters store the value as given, with no range check against the field's unit length and no
     * ordering check between the upper, lower and alarm voltages.
     */
    public void setRatedVoltage(int ratedVoltage) {
        this.ratedVoltage = ratedVoltage;
    }

    public int getBatteryNumber() {
        return batteryNumber;
    }

    public void setBatteryNumber(int batteryNumber) {
        this.batteryNumber = batteryNumber;
    }

    public int getAhAmount() {
        return ahAmount;
    }

    public void setAhAmount(int ahAmount) {
        this.ahAmount = ahAmount;
    }

    public int getDischargeCoefficient() {
        return dischargeCoefficient;
    }

    public void setDischargeCoefficient(int dischargeCoefficient) {
        this.dischargeCoefficient = dischargeCoefficient;
    }

    public int getBatteryAttenuationCoefficient() {
        return batteryAttenuationCoefficient;
    }

    public void setBatteryAttenuationCoefficient(int batteryAttenuationCoefficient) {
        this.batteryAttenuationCoefficient = batteryAttenuationCoefficient;
    }

    public int getTemperatureCoefficient() {
        return temperatureCoefficient;
    }

    public void setTemperatureCoefficient(int temperatureCoefficient) {
        this.temperatureCoefficient = temperatureCoefficient;
    }

    public int getDefaultMileage() {
        return defaultMileage;
    }

    public void setDefaultMileage(int defaultMileage) {
        this.defaultMileage = defaultMileage;
    }

    public int getEndurMileageCompParams() {
        return endurMileageCompParams;
    }

    public void setEndurMileageCompParams(int endurMileageCompParams) {
        this.endurMileageCompParams = endurMileageCompParams;
    }

    public int getUpperLimitVoltage() {
        return upperLimitVoltage;
    }

    public void setUpperLimitVoltage(int upperLimitVoltage) {
        this.upperLimitVoltage = upperLimitVoltage;
    }

    public int getLowerLimitVoltage() {
        return lowerLimitVoltage;
    }

    public void setLowerLimitVoltage(int lowerLimitVoltage) {
        this.lowerLimitVoltage = lowerLimitVoltage;
    }

    public int getAlarmVoltage() {
        return alarmVoltage;
    }

    public void setAlarmVoltage(int alarmVoltage) {
        this.alarmVoltage = alarmVoltage;
    }

    /**
     * Prints all eleven fields in layout order.
     */
    @Override
    public String toString() {
        return "BatteryParameter{" +
                "ratedVoltage=" + ratedVoltage +
                ", batteryNumber=" + batteryNumber +
                ", ahAmount=" + ahAmount +
                ", dischargeCoefficient=" + dischargeCoefficient +
                ", batteryAttenuationCoefficient=" + batteryAttenuationCoefficient +
                ", temperatureCoefficient=" + temperatureCoefficient +
                ", defaultMileage=" + defaultMileage +
                ", endurMileageCompParams=" + endurMileageCompParams +
                ", upperLimitVoltage=" + upperLimitVoltage +
                ", lowerLimitVoltage=" + lowerLimitVoltage +
                ", alarmVoltage=" + alarmVoltage +
                '}';
    }
}
