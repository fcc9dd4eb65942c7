/*
 * Mutable value object describing one moment of a UE upgrade. The producer fills each field
 * through its setter, and the receiver reads state, message, progress and uploaded byte count
 * through the getters. The two time fields have setters but no getters.
 */
package com.garvatec.upgrade.model;

/**
 * 描述：UE升级的状态和进度，由 UeUpgradeManager.subscribeUpgradeObservable() 发出
 */
public class UeUpgradeResult {
    //状态 0 升级中，1 出错
    private int state;
    //状态说明
    private String message;
    //进度 0..1
    private double progress;
    //已上传的字节数
    private int uploadedDataSize;
    //预计剩余时间(秒)
    private int leftTime;
    //已用时间(秒)
    private int updateTime;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public double getProgress() {
        return progress;
    }

    /**
     * Stored as given; nothing here keeps the value within 0..1.
     */
    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getUploadedDataSize() {
        return uploadedDataSize;
    }

    public void setUploadedDataSize(int uploadedDataSize) {
        this.uploadedDataSize = uploadedDataSize;
    }

    public void setLeftTime(int leftTime) {
        this.leftTime = leftTime;
    }

    public void setUpdateTime(int updateTime) {
        this.updateTime = updateTime;
    }
}
