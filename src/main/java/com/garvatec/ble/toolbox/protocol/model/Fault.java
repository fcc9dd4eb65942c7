/*
 * Decodes a five-unit fault status block into eighteen one-bit flags via RkField annotations.
 * Eight flags read bits 0 to 7 of a two-unit field at position 0, which also spans position 1.
 * Three read bits 2 to 4 at position 2, three read bits 0 to 2 at position 3, and four read bits 0
 * to 3 at position 4. A one-bit field can only carry 0 or 1, and accessors pass values through
 * unchanged.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class Fault {

    /**
     * These eight share position 0 with length 2, so position 1 has no field of its own; which
     * unit bits 0 to 7 fall in depends on how RkField orders a two-unit field.
     */
    @RkField(position = 0, length = 2, bitPosition = 0, bitLength = 1)
    private int mos;//MOS故障

    @RkField(position = 0, length = 2, bitPosition = 1, bitLength = 1)
    private int amplifier;//运放故障

    @RkField(position = 0, length = 2, bitPosition = 2, bitLength = 1)
    private int phase;//相线故障

    @RkField(position = 0, length = 2, bitPosition = 3, bitLength = 1)
    private int hall;//霍尔故障

    @RkField(position = 0, length = 2, bitPosition = 4, bitLength = 1)
    private int blockedTorque;//堵转故障

    @RkField(position = 0, length = 2, bitPosition = 5, bitLength = 1)
    private int bus;//总线故障

    @RkField(position = 0, length = 2, bitPosition = 6, bitLength = 1)
    private int shortCircuited;//短路故障

    @RkField(position = 0, length = 2, bitPosition = 7, bitLength = 1)
    private int overCurrent;//过流故障

    /**
     * Bits 0 and 1 at position 2 have no field here; only bits 2, 3 and 4 are read.
     */
    @RkField(position = 2, length = 1, bitPosition = 2, bitLength = 1)
    private int edr;//EDR故障

    @RkField(position = 2, length = 1, bitPosition = 3, bitLength = 1)
    private int ble;//Ble故障

    @RkField(position = 2, length = 1, bitPosition = 4, bitLength = 1)
    private int gsensor;//Gsensor故障

    /**
     * Position 3 carries three flags in bits 0 to 2; higher bits are not read.
     */
    @RkField(position = 3, length = 1, bitPosition = 0, bitLength = 1)
    private int turnedHandle;//转把故障

    @RkField(position = 3, length = 1, bitPosition = 1, bitLength = 1)
    private int brakeHandle;//刹把故障

    @RkField(position = 3, length = 1, bitPosition = 2, bitLength = 1)
    private int voltageOverLow;//电池电压过高过低故障

    /**
     * Despite the name, this reads a single bit, so it holds only 0 or 1, not a multi-bit code.
     */
    @RkField(position = 4, length = 1, bitPosition = 0, bitLength = 1)
    private int recErrorCode;//无线接收数据错误码

    @RkField(position = 4, length = 1, bitPosition = 1, bitLength = 1)
    private int sendNoResponse;//无线发送无响应

    @RkField(position = 4, length = 1, bitPosition = 2, bitLength = 1)
    private int remoteControlNoResponse;//定速巡航遥控器无响应

    /**
     * Last flag, bit 3 at position 4, which ends the five-unit block.
     */
    @RkField(position = 4, length = 1, bitPosition = 3, bitLength = 1)
    private int gpsNoResponse;//GPS无响应

    public int getMos() {
        return mos;
    }

    /**
     * Setters store any int; nothing here limits them to the 0 or 1 a one-bit field holds.
     */
    public void setMos(int mos) {
        this.mos = mos;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public void setAmplifier(int amplifier) {
        this.amplifier = amplifier;
    }

    public int getPhase() {
        return phase;
    }

    public void setPhase(int phase) {
        this.phase = phase;
    }

    public int getHall() {
        return hall;
    }

    public void setHall(int hall) {
        this.hall = hall;
    }

    public int getBlockedTorque() {
        return blockedTorque;
    }

    public void setBlockedTorque(int blockedTorque) {
        this.blockedTorque = blockedTorque;
    }

    public int getBus() {
        return bus;
    }

    public void setBus(int bus) {
        this.bus = bus;
    }

    public int getShortCircuited() {
        return shortCircuited;
    }

    public void setShortCircuited(int shortCircuited) {
        this.shortCircuited = shortCircuited;
    }

    public int getOverCurrent() {
        return overCurrent;
    }

    public void setOverCurrent(int overCurrent) {
        this.overCurrent = overCurrent;
    }

    public int getEdr() {
        return edr;
    }

    public void setEdr(int edr) {
        this.edr = edr;
    }

    public int getBle() {
        return ble;
    }

    public void setBle(int ble) {
        this.ble = ble;
    }

    public int getGsensor() {
        return gsensor;
    }

    public void setGsensor(int gsensor) {
        this.gsensor = gsensor;
    }

    public int getTurnedHandle() {
        return turnedHandle;
    }

    public void setTurnedHandle(int turnedHandle) {
        this.turnedHandle = turnedHandle;
    }

    public int getBrakeHandle() {
        return brakeHandle;
    }

    public void setBrakeHandle(int brakeHandle) {
        this.brakeHandle = brakeHandle;
    }

    public int getVoltageOverLow() {
        return voltageOverLow;
    }

    public void setVoltageOverLow(int voltageOverLow) {
        this.voltageOverLow = voltageOverLow;
    }

    public int getRecErrorCode() {
        return recErrorCode;
    }

    public void setRecErrorCode(int recErrorCode) {
        this.recErrorCode = recErrorCode;
    }

    public int getSendNoResponse() {
        return sendNoResponse;
    }

    public void setSendNoResponse(int sendNoResponse) {
        this.sendNoResponse = sendNoResponse;
    }

    public int getRemoteControlNoResponse() {
        return remoteControlNoResponse;
    }

    public void setRemoteControlNoResponse(int remoteControlNoResponse) {
        this.remoteControlNoResponse = remoteControlNoResponse;
    }

    public int getGpsNoResponse() {
        return gpsNoResponse;
    }

    public void setGpsNoResponse(int gpsNoResponse) {
        this.gpsNoResponse = gpsNoResponse;
    }

    /**
     * Lists all eighteen flags in layout order, which shows at a glance which bits are set.
     */
    @Override
    public String toString() {
        return "Fault{" +
                "mos=" + mos +
                ", amplifier=" + amplifier +
                ", phase=" + phase +
                ", hall=" + hall +
                ", blockedTorque=" + blockedTorque +
                ", bus=" + bus +
                ", shortCircuited=" + shortCircuited +
                ", overCurrent=" + overCurrent +
                ", edr=" + edr +
                ", ble=" + ble +
                ", gsensor=" + gsensor +
                ", turnedHandle=" + turnedHandle +
                ", brakeHandle=" + brakeHandle +
                ", voltageOverLow=" + voltageOverLow +
                ", recErrorCode=" + recErrorCode +
                ", sendNoResponse=" + sendNoResponse +
                ", remoteControlNoResponse=" + remoteControlNoResponse +
                ", gpsNoResponse=" + gpsNoResponse +
                '}';
    }
}
