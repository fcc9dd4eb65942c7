/*
 * Read-only return-point record; which of its shape fields matter depends on type.
 */
package com.jalberia.ailv.models;

/**
 * 还车网点：type 1 为多边形（points 为顶点的 JSON 数组字符串），2 为圆形
 */
public class ReturnPoint {

    private int id;
    private String name;
    private String address;
    private String image;
    /**
     * Any value other than 1 or 2 is stored unchanged.
     */
    private int type;
    /**
     * Nothing here parses this string; callers turn it into vertices themselves.
     */
    private String points;
    private double circle_lat;
    private double circle_lng;
    private double radius;
    /**
     * center_lat and center_lng are separate from circle_lat and circle_lng, and they can be read
     * whatever the type.
     */
    private double center_lat;
    private double center_lng;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getImage() {
        return image;
    }

    public int getType() {
        return type;
    }

    public String getPoints() {
        return points;
    }

    public double getCircle_lat() {
        return circle_lat;
    }

    public double getCircle_lng() {
        return circle_lng;
    }

    public double getRadius() {
        return radius;
    }

    public double getCenter_lat() {
        return center_lat;
    }

    public double getCenter_lng() {
        return center_lng;
    }
}
