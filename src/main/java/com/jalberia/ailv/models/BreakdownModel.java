/*
 * Read-only fault report holding its text and the vehicle's sn.
 */
package com.jalberia.ailv.models;

/**
 * 车辆故障
 */
public class BreakdownModel {

    private String content;
    private String sn;

    public String getContent() {
        return content;
    }

    public String getSn() {
        return sn;
    }
}
