/*
 * Holds five customer settings: a lamp-support string, a light-off delay, start and end times kept
 * as strings, and a gear type. The fields carry no RkField annotations and no checks, so values
 * are stored exactly as set.
 */
package com.garvatec.ble.toolbox.protocol.model;

public class YadeaCustParameter {
    private String threeColorLampSupport;
    private int delayCloseLight;
    private String timingStartTime;
    private String timingEndTime;
    private int gearsType;

    public String getThreeColorLampSupport() {
        return threeColorLampSupport;
    }

    public void setThreeColorLampSupport(String threeColorLampSupport) {
        this.threeColorLampSupport = threeColorLampSupport;
    }

    public int getDelayCloseLight() {
        return delayCloseLight;
    }

    public void setDelayCloseLight(int delayCloseLight) {
        this.delayCloseLight = delayCloseLight;
    }

    public String getTimingStartTime() {
        return timingStartTime;
    }

    public void setTimingStartTime(String timingStartTime) {
        this.timingStartTime = timingStartTime;
    }

    public String getTimingEndTime() {
        return timingEndTime;
    }

    public void setTimingEndTime(String timingEndTime) {
        this.timingEndTime = timingEndTime;
    }

    public int getGearsType() {
        return gearsType;
    }

    public void setGearsType(int gearsType) {
        this.gearsType = gearsType;
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes. A null string is concatenated as the text
        // null, so it prints as timingStartTime='null'.
        return "YadeaCustParameter{" +
                "threeColorLampSupport='" + threeColorLampSupport + '\'' +
                ", delayCloseLight=" + delayCloseLight +
                ", timingStartTime='" + timingStartTime + '\'' +
                ", timingEndTime='" + timingEndTime + '\'' +
                ", gearsType=" + gearsType +
                '}';
    }
}
