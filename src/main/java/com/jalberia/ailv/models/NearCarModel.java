/*
 * Read-only vehicle record apart from the reservation member and time, which have setters and can
 * be changed on a local copy.
 */
package com.jalberia.ailv.models;

/**
 * 车辆（附近车辆、按编号或ID查询的车辆）
 */
public class NearCarModel {

    private int id;
    private String code;
    private String address;
    /**
     * Stored as the integer received; no range is enforced here.
     */
    private int electricity_quantity;
    /**
     * Stays 0 when it is never set.
     */
    private int appoint_member_id;
    private String appoint_time;
    /**
     * Latitude and longitude are read as given, with no conversion.
     */
    private double baidu_lat;
    private double baidu_lng;

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getAddress() {
        return address;
    }

    public int getElectricity_quantity() {
        return electricity_quantity;
    }

    public int getAppoint_member_id() {
        return appoint_member_id;
    }

    public void setAppoint_member_id(int appoint_member_id) {
        this.appoint_member_id = appoint_member_id;
    }

    public String getAppoint_time() {
        return appoint_time;
    }

    public void setAppoint_time(String appoint_time) {
        this.appoint_time = appoint_time;
    }

    public double getBaidu_lat() {
        return baidu_lat;
    }

    public double getBaidu_lng() {
        return baidu_lng;
    }
}
