/*
 * Holds one decoded vehicle status frame: battery, temperature, speed and mileage readings plus a
 * packed set of lamp, horn, brake, gear and fault flags. Each field carries an RkField annotation
 * giving the byte position and length it comes from, and flag fields also give a bit position and
 * bit length. The setters and getters only store and return those values. The raw frame can be
 * kept alongside with setOriginBytes so that toHexString can render it.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.ble.HexUtil;
import com.garvatec.convert.RkField;

/**
 * The annotations span sixteen consecutive bytes: four 2-byte readings at 0, 2, 4 and 6, a 4-byte
 * total mileage at 8, a 2-byte flag word at 12, and single bytes at 14 and 15. Inside the flag
 * word, carStatus takes bits 0–1, so it can hold 0 to 3. Bits 2 through 11 are one flag each, and
 * faultIndication is bit 15. No field is declared on bits 12–14.
 */
public class VehicleStatus {

    /**
     * 电池电压
     */
    @RkField(length = 2, position = 0)
    private int voltage;

    /**
     * 电池电流
     */
    @RkField(length = 2, position = 2)
    private int electricCurrent;
    /**
     * 控制器温度
     */
    @RkField(length = 2, position = 4)
    private int controllerTemperature;
    /**
     * 速度
     */
    @RkField(length = 2, position = 6)
    private int speed;
    /**
     * 车辆累计里程
     */
    @RkField(length = 4, position = 8)
    private int totalMileage;
    /**
     * 电量百分比
     */
    @RkField(length = 1, position = 14)
    private int percentageOfCharge;
    /**
     * 当前剩余电量可行驶的里程
     */
    @RkField(length = 1, position = 15)
    private int remainingMileage;


    /**
     * 车辆状态
     */
    @RkField(bitLength = 2, bitPosition = 0, position = 12, length = 2)
    private int carStatus;
    /**
     * 左转向灯
     */
    @RkField(bitLength = 1, bitPosition = 2, position = 12, length = 2)
    private int leftTurnIndicator;
    /**
     * 右转向灯
     */
    @RkField(bitLength = 1, bitPosition = 3, position = 12, length = 2)
    private int rightTurnIndicator;
    /**
     * 尾灯
     */
    @RkField(bitLength = 1, bitPosition = 4, position = 12, length = 2)
    private int taillightIndicator;
    /**
     * 底灯
     */
    @RkField(bitLength = 1, bitPosition = 5, position = 12, length = 2)
    private int backgroundLight;
    /**
     * 大灯远光
     */
    @RkField(bitLength = 1, bitPosition = 6, position = 12, length = 2)
    private int headlightBeam;
    /**
     * 大灯近光
     */
    @RkField(bitLength = 1, bitPosition = 7, position = 12, length = 2)
    private int headlightNearLight;
    /**
     * 喇叭
     */
    @RkField(bitLength = 1, bitPosition = 8, position = 12, length = 2)
    private int horn;
    /**
     * 刹车指示
     */
    @RkField(bitLength = 1, bitPosition = 9, position = 12, length = 2)
    private int brakeIndication;
    /**
     * P 档状态
     */
    @RkField(bitLength = 1, bitPosition = 10, position = 12, length = 2)
    private int pstatus;
    /**
     * KSI ON/OFF 状态
     */
    @RkField(bitLength = 1, bitPosition = 11, position = 12, length = 2)
    private int ksistatus;
    /**
     * 故障指示
     */
    @RkField(bitLength = 1, bitPosition = 15, position = 12, length = 2)
    private int faultIndication;


    /**
     * Raw frame bytes, with no RkField annotation. They are filled only through setOriginBytes and
     * read only by toHexString.
     */
    private byte[] originBytes;

    public int getVoltage() {
        return voltage;
    }

    public void setVoltage(int voltage) {
        this.voltage = voltage;
    }

    public int getElectricCurrent() {
        return electricCurrent;
    }

    public void setElectricCurrent(int electricCurrent) {
        this.electricCurrent = electricCurrent;
    }

    public int getControllerTemperature() {
        return controllerTemperature;
    }

    public void setControllerTemperature(int controllerTemperature) {
        this.controllerTemperature = controllerTemperature;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getTotalMileage() {
        return totalMileage;
    }

    public void setTotalMileage(int totalMileage) {
        this.totalMileage = totalMileage;
    }

    public int getPercentageOfCharge() {
        return percentageOfCharge;
    }

    public void setPercentageOfCharge(int percentageOfCharge) {
        this.percentageOfCharge = percentageOfCharge;
    }

    public int getRemainingMileage() {
        return remainingMileage;
    }

    public void setRemainingMileage(int remainingMileage) {
        this.remainingMileage = remainingMileage;
    }

    /**
     * Two-bit field at bits 0–1 of the word at position 12, so a decoded value lies in 0..3.
     */
    public int getCarStatus() {
        return carStatus;
    }

    /**
     * Stores the int as given. Nothing here repacks it into the flag word or checks that it fits
     * two bits.
     */
    public void setCarStatus(int carStatus) {
        this.carStatus = carStatus;
    }

    /**
     * One-bit flag at bit 2 of the word at position 12; like the other single-bit flags, a decoded
     * value is 0 or 1.
     */
    public int getLeftTurnIndicator() {
        return leftTurnIndicator;
    }

    public void setLeftTurnIndicator(int leftTurnIndicator) {
        this.leftTurnIndicator = leftTurnIndicator;
    }

    public int getRightTurnIndicator() {
        return rightTurnIndicator;
    }

    public void setRightTurnIndicator(int rightTurnIndicator) {
        this.rightTurnIndicator = rightTurnIndicator;
    }

    public int getTaillightIndicator() {
        return taillightIndicator;
    }

    public void setTaillightIndicator(int taillightIndicator) {
        this.taillightIndicator = taillightIndicator;
    }

    public int getBackgroundLight() {
        return backgroundLight;
    }

    public void setBackgroundLight(int backgroundLight) {
        this.backgroundLight = backgroundLight;
    }

    public int getHeadlightBeam() {
        return headlightBeam;
    }

    public void setHeadlightBeam(int headlightBeam) {
        this.headlightBeam = headlightBeam;
    }

    public int getHeadlightNearLight() {
        return headlightNearLight;
    }

    public void setHeadlightNearLight(int headlightNearLight) {
        this.headlightNearLight = headlightNearLight;
    }

    public int getHorn() {
        return horn;
    }

    public void setHorn(int horn) {
        this.horn = horn;
    }

    public int getBrakeIndication() {
        return brakeIndication;
    }

    public void setBrakeIndication(int brakeIndication) {
        this.brakeIndication = brakeIndication;
    }

    public int getPstatus() {
        return pstatus;
    }

    public void setPstatus(int pstatus) {
        this.pstatus = pstatus;
    }

    public int getKsistatus() {
        return ksistatus;
    }

    public void setKsistatus(int ksistatus) {
        this.ksistatus = ksistatus;
    }

    /**
     * One-bit flag at bit 15, the highest bit of the 2-byte word at position 12.
     */
    public int getFaultIndication() {
        return faultIndication;
    }

    public void setFaultIndication(int faultIndication) {
        this.faultIndication = faultIndication;
    }

    @Override
    public String toString() {
        // Lists every decoded field but leaves out originBytes; use toHexString to see the raw
        // frame.
        return "VehicleStatus{" +
                "voltage=" + voltage +
                ", electricCurrent=" + electricCurrent +
                ", controllerTemperature=" + controllerTemperature +
                ", speed=" + speed +
                ", totalMileage=" + totalMileage +
                ", percentageOfCharge=" + percentageOfCharge +
                ", remainingMileage=" + remainingMileage +
                ", carStatus=" + carStatus +
                ", leftTurnIndicator=" + leftTurnIndicator +
                ", rightTurnIndicator=" + rightTurnIndicator +
                ", taillightIndicator=" + taillightIndicator +
                ", backgroundLight=" + backgroundLight +
                ", headlightBeam=" + headlightBeam +
                ", headlightNearLight=" + headlightNearLight +
                ", horn=" + horn +
                ", brakeIndication=" + brakeIndication +
                ", pstatus=" + pstatus +
                ", ksistatus=" + ksistatus +
                ", faultIndication=" + faultIndication +
                '}';
    }

    /**
     * Keeps the array reference that was passed in, not a copy, so later changes to that array
     * show up in toHexString.
     */
    public void setOriginBytes(byte[] originBytes) {
        this.originBytes = originBytes;
    }

    /**
     * Renders whatever setOriginBytes last stored, so it must be called after setOriginBytes to
     * show the frame this object came from.
     */
    public String toHexString() {
        return HexUtil.bytesToHex(originBytes);
    }
}
