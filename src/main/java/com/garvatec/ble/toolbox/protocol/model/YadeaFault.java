/*
 * Holds one int per component fault and is filled only through its setters. None of its fields
 * carries an RkField annotation, so bytes2entity would skip them all. Every field starts at 0,
 * which the class comment reads as normal, so a fresh instance reports no fault. Setters store any
 * int they are given without limiting it to 0 or 1.
 */
package com.garvatec.ble.toolbox.protocol.model;

/**
 * 描述：雅迪故障信息，由 RK4102Fault 按部件合并而来，每项 1 为故障、0 为正常
 */
public class YadeaFault {
    private int status;//故障状态
    /**
     * One field here stands where RK4102Fault has separate electric and hall bits.
     */
    private int electric;//电气故障（电气、霍尔）
    /**
     * One value here where RK4102Fault has separate MOS and phase bits.
     */
    private int controller;//控制器故障（MOS、相线）
    private int turnedHandle;//转把
    private int brakeHandle;//刹把
    /**
     * A single lamp field, whereas RK4102Fault carries six backlight bits: an open and a short
     * flag for each of three lamps.
     */
    private int atmosphereLamp;//气氛灯
    /**
     * RK4102Fault has separate open and short bits for the near light; this class keeps one value.
     */
    private int nearLight;//近光
    private int beam;//远光
    private int drivingLamp;//行车灯
    private int brakeLight;//刹车灯
    private int frontLeftTurn;//左转灯
    private int frontRightTurn;//右转灯
    private int backLeftTurn;//左尾转灯
    private int backRightTurn;//右尾转灯
    private int horn;//喇叭
    /**
     * One value for the converter, where RK4102Fault has three DC bits: enable control,
     * over-voltage and under-voltage.
     */
    private int converter;//变换器
    private int batteryOverCharge;//电池过充
    private int elecChipHighTemperature;//电子芯片高温
    private int elecChipLowTemperature;//电子芯片低温
    private int btCommunication;//蓝牙通讯
    private int centerControllerCommunication;//中控通讯
    private int gpsCommunication;//GPS通讯
    private int gsmNet;//GSM网络
    private int radioFrequencyCommunication;//射频通讯
    private int controllerCommunication;//控制器通讯
    private int batteryCommunication;//电池通讯
    /**
     * RK4102Fault has three power-manager bits; this class keeps one.
     */
    private int powerManager;//电源管理器

    public int getStatus() {
        return status;
    }

    /**
     * Stores status as given; no check ties it to the other fields.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getElectric() {
        return electric;
    }

    /**
     * Stores the value without masking, so if a caller puts 2 here, getElectric returns 2.
     */
    public void setElectric(int electric) {
        this.electric = electric;
    }

    public int getController() {
        return controller;
    }

    public void setController(int controller) {
        this.controller = controller;
    }

    public void setTurnedHandle(int turnedHandle) {
        this.turnedHandle = turnedHandle;
    }

    public void setBrakeHandle(int brakeHandle) {
        this.brakeHandle = brakeHandle;
    }

    public void setAtmosphereLamp(int atmosphereLamp) {
        this.atmosphereLamp = atmosphereLamp;
    }

    public void setNearLight(int nearLight) {
        this.nearLight = nearLight;
    }

    public int getBeam() {
        return beam;
    }

    public void setBeam(int beam) {
        this.beam = beam;
    }

    public void setDrivingLamp(int drivingLamp) {
        this.drivingLamp = drivingLamp;
    }

    public void setBrakeLight(int brakeLight) {
        this.brakeLight = brakeLight;
    }

    public void setFrontLeftTurn(int frontLeftTurn) {
        this.frontLeftTurn = frontLeftTurn;
    }

    public void setFrontRightTurn(int frontRightTurn) {
        this.frontRightTurn = frontRightTurn;
    }

    public void setBackLeftTurn(int backLeftTurn) {
        this.backLeftTurn = backLeftTurn;
    }

    public void setBackRightTurn(int backRightTurn) {
        this.backRightTurn = backRightTurn;
    }

    public void setHorn(int horn) {
        this.horn = horn;
    }

    public void setConverter(int converter) {
        this.converter = converter;
    }

    public void setBatteryOverCharge(int batteryOverCharge) {
        this.batteryOverCharge = batteryOverCharge;
    }

    public void setElecChipHighTemperature(int elecChipHighTemperature) {
        this.elecChipHighTemperature = elecChipHighTemperature;
    }

    public void setElecChipLowTemperature(int elecChipLowTemperature) {
        this.elecChipLowTemperature = elecChipLowTemperature;
    }

    public void setBtCommunication(int btCommunication) {
        this.btCommunication = btCommunication;
    }

    public void setCenterControllerCommunication(int centerControllerCommunication) {
        this.centerControllerCommunication = centerControllerCommunication;
    }

    public void setGpsCommunication(int gpsCommunication) {
        this.gpsCommunication = gpsCommunication;
    }

    public void setGsmNet(int gsmNet) {
        this.gsmNet = gsmNet;
    }

    public void setRadioFrequencyCommunication(int radioFrequencyCommunication) {
        this.radioFrequencyCommunication = radioFrequencyCommunication;
    }

    public void setControllerCommunication(int controllerCommunication) {
        this.controllerCommunication = controllerCommunication;
    }

    public void setBatteryCommunication(int batteryCommunication) {
        this.batteryCommunication = batteryCommunication;
    }

    public void setPowerManager(int powerManager) {
        this.powerManager = powerManager;
    }
}
