/*
 * A vehicle message taken from MQTT and mapped from JSON: an integer type plus a data object
 * holding the vehicle id and a latitude and longitude pair.
 */
package com.jalberia.ailv.mqtt;

/**
 * "car" 主题上的车辆消息，type 2 为位置
 */
public class CarPositionMQTTModel {

    private int type;
    private DataBean data;

    public int getType() {
        return type;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * Keys missing from the JSON leave id at 0 and both coordinates at 0.0.
     */
    public static class DataBean {

        private int id;
        private double baidu_lat;
        private double baidu_lng;

        public int getId() {
            return id;
        }

        public double getBaidu_lat() {
            return baidu_lat;
        }

        public double getBaidu_lng() {
            return baidu_lng;
        }
    }
}
