/*
 * Maps a seventeen-unit controller settings layout onto fifteen int fields via RkField: one-unit
 * values at positions 0 to 12, a three-unit value at 13 and one unit at 16. Most accessors store
 * and return values unchanged. The lamp-mode pair reorders the bytes of its int through
 * ByteConvert, so the stored field and the getter's result can differ in byte order. toString
 * shows the stored form.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;
import com.garvatec.convert.util.ByteConvert;

public class ECUParameter {

    @RkField(position = 0, length = 1)
    private int vibrationLevel;//震动档位

    @RkField(position = 1, length = 1)
    private int vibrationAlarmMode;//震动报警模式

    @RkField(position = 2, length = 1)
    private int lcdDisplayMode;//LCD显示模式(0：LCD1(标准等)；1：LCD2；2：LCD3)

    @RkField(position = 3, length = 1)
    private int gearSwitchMode;//档位开关模式

    @RkField(position = 4, length = 1)
    private int autoLockTime;//自动锁车时间

    /*
    bit0：驱车落锁开关
    bit1：落锁控灯使能
    bit2：落锁断电使能
    bit3：落锁亮灯使能
    bit4：驻车落锁使能
    bit5：插枪开锁使能
    bit6：拔枪落锁密码
     */
    @RkField(position = 5, length = 1)
    private int lockSwitch;//落锁开关

    @RkField(position = 6, length = 1)
    private int nsSpeedLimitSwitch;//低速限速开关使用状态

    @RkField(position = 7, length = 1)
    private int nsSpeedLimitPWMValue;//低速限速开关PWM占空比设定值

    @RkField(position = 8, length = 1)
    private int hornVolume;//喇叭音量

    @RkField(position = 9, length = 1)
    private int childLockSwitch;//小孩锁开关状态

    @RkField(position = 10, length = 1)
    private int lcdScreenCode;//仪表盘尺寸的编码(0：2.1寸仪表盘程序；1：2.83寸仪表盘程序；2：3寸仪表盘程序)

    @RkField(position = 11, length = 1)
    private int traRemoteControlSwitch;//定速巡航雷达遥控器开关状态

    @RkField(position = 12, length = 1)
    private int backgroundLightEffect;//背景灯幻彩效果

    /**
     * Three units at 13 to 15, held in the int as setThreeColorLampSupport stores it, with indices
     * 1 to 3 reversed relative to the getter's value.
     */
    @RkField(position = 13, length = 3)
    private int threeColorLampSupport;//幻彩灯模式

    /**
     * Follows the three-unit lamp field, hence position 16; it is the last field of the layout.
     */
    @RkField(position = 16, length = 1)
    private int delayCloseLight;

    public int getDelayCloseLight() {
        return delayCloseLight;
    }

    public void setDelayCloseLight(int delayCloseLight) {
        this.delayCloseLight = delayCloseLight;
    }

    public int getVibrationLevel() {
        return vibrationLevel;
    }

    public void setVibrationLevel(int vibrationLevel) {
        this.vibrationLevel = vibrationLevel;
    }

    public int getVibrationAlarmMode() {
        return vibrationAlarmMode;
    }

    public void setVibrationAlarmMode(int vibrationAlarmMode) {
        this.vibrationAlarmMode = vibrationAlarmMode;
    }

    public int getLcdDisplayMode() {
        return lcdDisplayMode;
    }

    public void setLcdDisplayMode(int lcdDisplayMode) {
        this.lcdDisplayMode = lcdDisplayMode;
    }

    public int getGearSwitchMode() {
        return gearSwitchMode;
    }

    public void setGearSwitchMode(int gearSwitchMode) {
        this.gearSwitchMode = gearSwitchMode;
    }

    public int getAutoLockTime() {
        return autoLockTime;
    }

    public void setAutoLockTime(int autoLockTime) {
        this.autoLockTime = autoLockTime;
    }

    /**
     * Returns the whole byte, with each flag listed above the field in its own bit; for example
     * (getLockSwitch() >> 4) & 1 reads bit4, and a value of 0x11 has bit0 and bit4 set.
     */
    public int getLockSwitch() {
        return lockSwitch;
    }

    public void setLockSwitch(int lockSwitch) {
        this.lockSwitch = lockSwitch;
    }

    public int getNsSpeedLimitSwitch() {
        return nsSpeedLimitSwitch;
    }

    /**
     * Setters other than the lamp one store values unchecked.
     */
    public void setNsSpeedLimitSwitch(int nsSpeedLimitSwitch) {
        this.nsSpeedLimitSwitch = nsSpeedLimitSwitch;
    }

    public int getNsSpeedLimitPWMValue() {
        return nsSpeedLimitPWMValue;
    }

    public void setNsSpeedLimitPWMValue(int nsSpeedLimitPWMValue) {
        this.nsSpeedLimitPWMValue = nsSpeedLimitPWMValue;
    }

    public int getHornVolume() {
        return hornVolume;
    }

    public void setHornVolume(int hornVolume) {
        this.hornVolume = hornVolume;
    }

    public int getChildLockSwitch() {
        return childLockSwitch;
    }

    public void setChildLockSwitch(int childLockSwitch) {
        this.childLockSwitch = childLockSwitch;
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

    public int getBackgroundLightEffect() {
        return backgroundLightEffect;
    }

    public void setBackgroundLightEffect(int backgroundLightEffect) {
        this.backgroundLightEffect = backgroundLightEffect;
    }


    /**
     * Splits the stored int with ByteConvert.intToBytes, keeps index 0 and reverses indices 1 to
     * 3, so stored bytes [A, D, C, B] come back as [A, B, C, D].
     */
    public int getThreeColorLampSupport() {
        byte[] bytes = ByteConvert.intToBytes(threeColorLampSupport);
        return ByteConvert.bytesToInt(new byte[]{bytes[0], bytes[3], bytes[2], bytes[1]});
    }

    /**
     * Takes the caller's bytes [A, B, C, D] by index and stores [A, D, C, B], the inverse of the
     * getter's reorder. Each moved byte is widened via bytesToShort with a zero companion byte and
     * then cast back to a byte. When that round trip keeps the byte, a set followed by a get
     * returns the original value.
     */
    public void setThreeColorLampSupport(int threeColorLampSupport) {
        byte[] bytes =  ByteConvert.intToBytes(threeColorLampSupport);
        short lampInterface = ByteConvert.bytesToShort(new byte[]{ 0x00, bytes[3]});
        short controlMode = ByteConvert.bytesToShort(new byte[]{ 0x00, bytes[2]});
        short lightEffect = ByteConvert.bytesToShort(new byte[]{ 0x00, bytes[1]});
        this.threeColorLampSupport = ByteConvert.bytesToInt(new byte[]{bytes[0],(byte) lampInterface,(byte) controlMode,(byte) lightEffect});
    }

    /**
     * Prints the stored, reordered threeColorLampSupport, not the getter's value.
     */
    @Override
    public String toString() {
        return "ECUParameter{" +
                "vibrationLevel=" + vibrationLevel +
                ", vibrationAlarmMode=" + vibrationAlarmMode +
                ", lcdDisplayMode=" + lcdDisplayMode +
                ", gearSwitchMode=" + gearSwitchMode +
                ", autoLockTime=" + autoLockTime +
                ", lockSwitch=" + lockSwitch +
                ", nsSpeedLimitSwitch=" + nsSpeedLimitSwitch +
                ", nsSpeedLimitPWMValue=" + nsSpeedLimitPWMValue +
                ", hornVolume=" + hornVolume +
                ", childLockSwitch=" + childLockSwitch +
                ", lcdScreenCode=" + lcdScreenCode +
                ", traRemoteControlSwitch=" + traRemoteControlSwitch +
                ", backgroundLightEffect=" + backgroundLightEffect +
                ", threeColorLampSupport=" + threeColorLampSupport +
                ", delayCloseLight=" + delayCloseLight +
                '}';
    }
}
