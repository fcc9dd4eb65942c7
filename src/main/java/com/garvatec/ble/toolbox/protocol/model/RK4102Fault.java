/*
 * Maps an 8-byte fault frame onto one full status byte and 45 single-bit flags through RkField
 * annotations. RkFieldConverter.bytes2entity reads each one-byte word, shifts it right by
 * bitPosition and masks off one bit. Each flag therefore ends up 0 or 1, while status keeps the
 * whole byte, 0 to 255. Nothing here writes the values; the getters only return them.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

/**
 * 描述：RK4102 故障信息，由 SPIRIT_FAULTDATA 通知整帧解析 (8 字节)：
 * 字节 0 为故障状态 (0 无故障)，字节 1~7 每一位是一个故障标志 (1 为故障)，从低位排起
 */
public class RK4102Fault {
    //故障状态
    @RkField(position = 0, length = 1)
    private int status;

    // 字节 1: 电气、控制器、转把、刹把
    @RkField(position = 1, length = 1, bitPosition = 0, bitLength = 1)
    private int electric;//电气故障
    /**
     * Bit 1 is mask 0x02, so byte 1 equal to 0x03 sets both electric and hall.
     */
    @RkField(position = 1, length = 1, bitPosition = 1, bitLength = 1)
    private int hall;//霍尔故障
    @RkField(position = 1, length = 1, bitPosition = 2, bitLength = 1)
    private int mos;//MOS故障
    /**
     * Byte 1 equal to 0x0C gives mos 1 and phase 1, while electric and hall stay 0.
     */
    @RkField(position = 1, length = 1, bitPosition = 3, bitLength = 1)
    private int phase;//相线故障
    @RkField(position = 1, length = 1, bitPosition = 4, bitLength = 1)
    private int turnedHandle;//转把故障
    /**
     * Bits 6 and 7 of byte 1 have no field, so 0xC0 in byte 1 leaves every flag from this byte at
     * 0.
     */
    @RkField(position = 1, length = 1, bitPosition = 5, bitLength = 1)
    private int brakeHandle;//刹把故障

    // 字节 2: 背光气氛灯 1,2,3 (cb 断路 / sc 短路)
    @RkField(position = 2, length = 1, bitPosition = 0, bitLength = 1)
    private int cbBackgroundLight1;//背光气氛灯1断路
    /**
     * Byte 2 keeps open-circuit flags in bits 0 to 2 and short-circuit flags in bits 3 to 5, for
     * lamps 1 to 3.
     */
    @RkField(position = 2, length = 1, bitPosition = 1, bitLength = 1)
    private int cbBackgroundLight2;//背光气氛灯2断路
    @RkField(position = 2, length = 1, bitPosition = 2, bitLength = 1)
    private int cbBackgroundLight3;//背光气氛灯3断路
    /**
     * For lamp 1, byte 2 equal to 0x09 sets both cbBackgroundLight1 and scBackgroundLight1, since
     * 0x01 and 0x08 are its two bits.
     */
    @RkField(position = 2, length = 1, bitPosition = 3, bitLength = 1)
    private int scBackgroundLight1;//背光气氛灯1短路
    @RkField(position = 2, length = 1, bitPosition = 4, bitLength = 1)
    private int scBackgroundLight2;//背光气氛灯2短路
    /**
     * Bits 6 and 7 of byte 2 are not read.
     */
    @RkField(position = 2, length = 1, bitPosition = 5, bitLength = 1)
    private int scBackgroundLight3;//背光气氛灯3短路

    // 字节 3: 近光、远光、尾灯、刹车灯
    @RkField(position = 3, length = 1, bitPosition = 0, bitLength = 1)
    private int cbNearLight;//近光断路
    /**
     * Byte 3 pairs the lamps bit by bit: even bits are open circuit and odd bits short circuit,
     * starting with the near light and ending with the brake light.
     */
    @RkField(position = 3, length = 1, bitPosition = 1, bitLength = 1)
    private int scNearLight;//近光短路
    @RkField(position = 3, length = 1, bitPosition = 2, bitLength = 1)
    private int cbBeam;//远光断路
    @RkField(position = 3, length = 1, bitPosition = 3, bitLength = 1)
    private int scBeam;//远光短路
    @RkField(position = 3, length = 1, bitPosition = 4, bitLength = 1)
    private int cbTaillight;//尾灯断路
    @RkField(position = 3, length = 1, bitPosition = 5, bitLength = 1)
    private int scTaillight;//尾灯短路
    @RkField(position = 3, length = 1, bitPosition = 6, bitLength = 1)
    private int cbBrakeLight;//刹车灯断路
    /**
     * Bit 7 is the top bit, so byte 3 equal to 0x80 sets scBrakeLight alone.
     */
    @RkField(position = 3, length = 1, bitPosition = 7, bitLength = 1)
    private int scBrakeLight;//刹车灯短路

    // 字节 4: 转向灯
    @RkField(position = 4, length = 1, bitPosition = 0, bitLength = 1)
    private int cbFrontLeftTurn;//前左转向灯断路
    /**
     * Byte 4 uses the same even/odd pairing for the four turn lamps; 0x05 sets cbFrontLeftTurn and
     * cbFrontRightTurn.
     */
    @RkField(position = 4, length = 1, bitPosition = 1, bitLength = 1)
    private int scFrontLeftTurn;//前左转向灯短路
    @RkField(position = 4, length = 1, bitPosition = 2, bitLength = 1)
    private int cbFrontRightTurn;//前右转向灯断路
    @RkField(position = 4, length = 1, bitPosition = 3, bitLength = 1)
    private int scFrontRightTurn;//前右转向灯短路
    @RkField(position = 4, length = 1, bitPosition = 4, bitLength = 1)
    private int cbBackLeftTurn;//后左转向灯断路
    @RkField(position = 4, length = 1, bitPosition = 5, bitLength = 1)
    private int scBackLeftTurn;//后左转向灯短路
    @RkField(position = 4, length = 1, bitPosition = 6, bitLength = 1)
    private int cbBackRightTurn;//后右转向灯断路
    /**
     * Every bit of bytes 3, 4 and 5 has a field.
     */
    @RkField(position = 4, length = 1, bitPosition = 7, bitLength = 1)
    private int scBackRightTurn;//后右转向灯短路

    // 字节 5: 喇叭、DC 变换器、电池、电子芯片温度
    @RkField(position = 5, length = 1, bitPosition = 0, bitLength = 1)
    private int cbHornFault;//喇叭断路
    /**
     * Byte 5 starts with the horn pair in bits 0 and 1; the bits after that are single flags, not
     * open/short pairs.
     */
    @RkField(position = 5, length = 1, bitPosition = 1, bitLength = 1)
    private int scHornFault;//喇叭短路
    @RkField(position = 5, length = 1, bitPosition = 2, bitLength = 1)
    private int dcEnableControl;//DC使能控制故障
    @RkField(position = 5, length = 1, bitPosition = 3, bitLength = 1)
    private int dcOutputOverVoltage;//DC输出过压
    @RkField(position = 5, length = 1, bitPosition = 4, bitLength = 1)
    private int dcOutputUnderVoltage;//DC输出欠压
    /**
     * Byte 5 equal to 0x20 sets only overCharge.
     */
    @RkField(position = 5, length = 1, bitPosition = 5, bitLength = 1)
    private int overCharge;//电池过充
    @RkField(position = 5, length = 1, bitPosition = 6, bitLength = 1)
    private int elecChipHighTemperature;//电子芯片高温
    @RkField(position = 5, length = 1, bitPosition = 7, bitLength = 1)
    private int elecChipLowTemperature;//电子芯片低温

    // 字节 6: 通讯
    @RkField(position = 6, length = 1, bitPosition = 0, bitLength = 1)
    private int ble;//蓝牙通讯故障
    /**
     * Byte 6 uses bits 0 to 5; 0x12 gives gpsCommunication 1 and ecuCommunication 1.
     */
    @RkField(position = 6, length = 1, bitPosition = 1, bitLength = 1)
    private int gpsCommunication;//GPS通讯故障
    @RkField(position = 6, length = 1, bitPosition = 2, bitLength = 1)
    private int gsmSignalAnomaly;//GSM信号异常
    @RkField(position = 6, length = 1, bitPosition = 3, bitLength = 1)
    private int rcAnomaly;//RC异常
    @RkField(position = 6, length = 1, bitPosition = 4, bitLength = 1)
    private int ecuCommunication;//ECU通讯故障
    @RkField(position = 6, length = 1, bitPosition = 5, bitLength = 1)
    private int bmsCommunication;//BMS通讯故障

    // 字节 7: 电源管理器
    @RkField(position = 7, length = 1, bitPosition = 0, bitLength = 1)
    private int shortCircuit;//短路故障
    /**
     * Byte 7 maps only bits 0 to 2, yet the frame must still be 8 bytes long. A 7-byte frame
     * throws FieldConvertException at the first field at position 7.
     */
    @RkField(position = 7, length = 1, bitPosition = 1, bitLength = 1)
    private int hardwareFault;//硬件故障
    @RkField(position = 7, length = 1, bitPosition = 2, bitLength = 1)
    private int powerManagerCommunication;//电源管理器通讯故障

    /**
     * Returns byte 0 whole; the flag bits are decoded independently of it.
     */
    public int getStatus() {
        return status;
    }

    /**
     * Flag getters return only 0 or 1, because each field is masked to one bit.
     */
    public int getElectric() {
        return electric;
    }

    public int getHall() {
        return hall;
    }

    public int getMos() {
        return mos;
    }

    public int getPhase() {
        return phase;
    }

    public int getTurnedHandle() {
        return turnedHandle;
    }

    public int getBrakeHandle() {
        return brakeHandle;
    }

    /**
     * Reports an open circuit on backlight 1; the matching short-circuit flag comes from
     * getScBackgroundLight1.
     */
    public int getCbBackgroundLight1() {
        return cbBackgroundLight1;
    }

    public int getCbBackgroundLight2() {
        return cbBackgroundLight2;
    }

    public int getCbBackgroundLight3() {
        return cbBackgroundLight3;
    }

    public int getScBackgroundLight1() {
        return scBackgroundLight1;
    }

    public int getScBackgroundLight2() {
        return scBackgroundLight2;
    }

    public int getScBackgroundLight3() {
        return scBackgroundLight3;
    }

    public int getCbNearLight() {
        return cbNearLight;
    }

    public int getScNearLight() {
        return scNearLight;
    }

    public int getCbBeam() {
        return cbBeam;
    }

    public int getScBeam() {
        return scBeam;
    }

    public int getCbTaillight() {
        return cbTaillight;
    }

    public int getScTaillight() {
        return scTaillight;
    }

    /**
     * Open and short are separate flags, so both are 1 when bits 6 and 7 of byte 3 are both set.
     */
    public int getCbBrakeLight() {
        return cbBrakeLight;
    }

    public int getScBrakeLight() {
        return scBrakeLight;
    }

    public int getCbFrontLeftTurn() {
        return cbFrontLeftTurn;
    }

    public int getScFrontLeftTurn() {
        return scFrontLeftTurn;
    }

    public int getCbFrontRightTurn() {
        return cbFrontRightTurn;
    }

    public int getScFrontRightTurn() {
        return scFrontRightTurn;
    }

    public int getCbBackLeftTurn() {
        return cbBackLeftTurn;
    }

    public int getScBackLeftTurn() {
        return scBackLeftTurn;
    }

    public int getCbBackRightTurn() {
        return cbBackRightTurn;
    }

    public int getScBackRightTurn() {
        return scBackRightTurn;
    }

    public int getCbHornFault() {
        return cbHornFault;
    }

    public int getScHornFault() {
        return scHornFault;
    }

    /**
     * Bit 2 of byte 5, mask 0x04.
     */
    public int getDcEnableControl() {
        return dcEnableControl;
    }

    public int getDcOutputOverVoltage() {
        return dcOutputOverVoltage;
    }

    public int getDcOutputUnderVoltage() {
        return dcOutputUnderVoltage;
    }

    public int getOverCharge() {
        return overCharge;
    }

    public int getElecChipHighTemperature() {
        return elecChipHighTemperature;
    }

    public int getElecChipLowTemperature() {
        return elecChipLowTemperature;
    }

    public int getBle() {
        return ble;
    }

    public int getGpsCommunication() {
        return gpsCommunication;
    }

    public int getGsmSignalAnomaly() {
        return gsmSignalAnomaly;
    }

    public int getRcAnomaly() {
        return rcAnomaly;
    }

    public int getEcuCommunication() {
        return ecuCommunication;
    }

    public int getBmsCommunication() {
        return bmsCommunication;
    }

    /**
     * The three power-manager flags come from the low three bits of byte 7; 0x07 there sets all of
     * them.
     */
    public int getShortCircuit() {
        return shortCircuit;
    }

    public int getHardwareFault() {
        return hardwareFault;
    }

    /**
     * Bit 2 of byte 7; byte 7 equal to 0x04 makes this 1 and the other two byte-7 flags 0.
     */
    public int getPowerManagerCommunication() {
        return powerManagerCommunication;
    }
}
