/*
 * An MQTT payload mapped from JSON whose only content is a nested data object with one integer id;
 * a missing id reads as 0.
 */
package com.jalberia.ailv.mqtt;

/**
 * "member"+会员ID 主题上的还车成功消息，data 的 id 为订单ID
 */
public class RuturnSuccessMQTTModel {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        private int id;

        public int getId() {
            return id;
        }
    }
}
