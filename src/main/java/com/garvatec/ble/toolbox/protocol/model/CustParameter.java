/*
 * Maps a thirteen-unit customer settings layout onto eight int fields via RkField. There are
 * one-unit values at 0 to 3, a three-unit value at 4, one unit at 7, a four-unit value at 8 and
 * one unit at 12. Positions follow each other without gaps, so changing a length shifts every
 * later position. Accessors only store and return values.
 */
package com.garvatec.ble.toolbox.protocol.model;

import com.garvatec.convert.RkField;

public class CustParameter {

    @RkField(position = 0, length = 1)
    private int vibrationType;//震动提醒类型

    @RkField(position = 1, length = 1)
    private int autoLockTime;//自动锁车时长

    @RkField(position = 2, length = 1)
    private int autoParkTime;//自动驻车时间

    @RkField(position = 3, length = 1)
    private int hornVolume;//喇叭音量

    /**
     * Spans positions 4 to 6, which is why the next field starts at 7.
     */
    @RkField(position = 4, length = 3)
    private int threeColorLampSupport;//三色灯支持

    @RkField(position = 7, length = 1)
    private int delayCloseLight;//延迟关灯

    /**
     * The widest field here, covering positions 8 to 11.
     */
    @RkField(position = 8, length = 4)
    private int timingOpenTime;//定时开机时间(0表示不开机)

    /**
     * Last field; the layout ends after position 12.
     */
    @RkField(position = 12, length = 1)
    private int gearsType;//档位模式

    public int getVibrationType() {
        return vibrationType;
    }

    public void setVibrationType(int vibrationType) {
        this.vibrationType = vibrationType;
    }

    public int getAutoLockTime() {
        return autoLockTime;
    }

    /**
     * Setters accept any int; nothing here checks that a value fits its field's length.
     */
    public void setAutoLockTime(int autoLockTime) {
        this.autoLockTime = autoLockTime;
    }

    public int getAutoParkTime() {
        return autoParkTime;
    }

    public void setAutoParkTime(int autoParkTime) {
        this.autoParkTime = autoParkTime;
    }

    public int getHornVolume() {
        return hornVolume;
    }

    public void setHornVolume(int hornVolume) {
        this.hornVolume = hornVolume;
    }

    public int getThreeColorLampSupport() {
        return threeColorLampSupport;
    }

    public void setThreeColorLampSupport(int threeColorLampSupport) {
        this.threeColorLampSupport = threeColorLampSupport;
    }

    public int getDelayCloseLight() {
        return delayCloseLight;
    }

    public void setDelayCloseLight(int delayCloseLight) {
        this.delayCloseLight = delayCloseLight;
    }

    public int getTimingOpenTime() {
        return timingOpenTime;
    }

    public void setTimingOpenTime(int timingOpenTime) {
        this.timingOpenTime = timingOpenTime;
    }

    public int getGearsType() {
        return gearsType;
    }

    public void setGearsType(int gearsType) {
        this.gearsType = gearsType;
    }

    /**
     * Lists all eight fields in layout order.
     */
    @Override
    public String toString() {
        return "CustParameter{" +
                "vibrationType=" + vibrationType +
                ", autoLockTime=" + autoLockTime +
                ", autoParkTime=" + autoParkTime +
                ", hornVolume=" + hornVolume +
                ", threeColorLampSupport=" + threeColorLampSupport +
                ", delayCloseLight=" + delayCloseLight +
                ", timingOpenTime=" + timingOpenTime +
                ", gearsType=" + gearsType +
                '}';
    }
}
