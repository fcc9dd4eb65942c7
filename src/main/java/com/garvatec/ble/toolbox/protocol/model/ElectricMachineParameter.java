/*
 * Maps a nine-unit motor settings layout onto six int fields via RkField: five one-unit values at
 * positions 0 to 4 and a four-unit value at 5. Accessors store and return values without
 * conversion.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class ElectricMachineParameter {

    @RkField(position = 0, length = 1)
    private int motorHolzerAngle;//电机霍尔相交角

    @RkField(position = 1, length = 1)
    private int motorPhase;//电机相数

    @RkField(position = 2, length = 1)
    private int maximumCurrentLimit;//最大电流限制

    @RkField(position = 3, length = 1)
    private int motorPolePairs;//电机极对数

    /**
     * Last one-unit field; the four-unit parameter starts right after it, at 5.
     */
    @RkField(position = 4, length = 1)
    private int motorWheelDiameter;//电机轮毂径(英寸)

    //D0-27位，电机正传参数，D28-31位，电机反转参数
    @RkField(position = 5, length = 4)
    private int motorForwardParameter;//电机正传/反转参数

    public int getMotorHolzerAngle() {
        return motorHolzerAngle;
    }

    public void setMotorHolzerAngle(int motorHolzerAngle) {
        this.motorHolzerAngle = motorHolzerAngle;
    }

    public int getMotorPhase() {
        return motorPhase;
    }

    public void setMotorPhase(int motorPhase) {
        this.motorPhase = motorPhase;
    }

    public int getMaximumCurrentLimit() {
        return maximumCurrentLimit;
    }

    public void setMaximumCurrentLimit(int maximumCurrentLimit) {
        this.maximumCurrentLimit = maximumCurrentLimit;
    }

    public int getMotorPolePairs() {
        return motorPolePairs;
    }

    public void setMotorPolePairs(int motorPolePairs) {
        this.motorPolePairs = motorPolePairs;
    }

    public int getMotorWheelDiameter() {
        return motorWheelDiameter;
    }

    public void setMotorWheelDiameter(int motorWheelDiameter) {
        this.motorWheelDiameter = motorWheelDiameter;
    }

    /**
     * Returns the packed value whole, and nothing here splits it. Going by the bit split noted on
     * the field, a caller takes value & 0x0FFFFFFF and (value >>> 28) & 0xF, so 0x30000005 gives 5
     * and 3.
     */
    public int getMotorForwardParameter() {
        return motorForwardParameter;
    }

    /**
     * Stores the int as given; the caller packs both parts first.
     */
    public void setMotorForwardParameter(int motorForwardParameter) {
        this.motorForwardParameter = motorForwardParameter;
    }

    /**
     * Prints motorForwardParameter as a single decimal int, not split.
     */
    @Override
    public String toString() {
        return "ElectricMachineParameter{" +
                "motorHolzerAngle=" + motorHolzerAngle +
                ", motorPhase=" + motorPhase +
                ", maximumCurrentLimit=" + maximumCurrentLimit +
                ", motorPolePairs=" + motorPolePairs +
                ", motorWheelDiameter=" + motorWheelDiameter +
                ", motorForwardParameter=" + motorForwardParameter +
                '}';
    }
}
