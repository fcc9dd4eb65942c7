/*
 * One polygon vertex as a latitude and longitude, with getters only.
 */
package com.jalberia.ailv.models;

/**
 * 还车网点多边形的一个顶点
 */
public class Points {

    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
