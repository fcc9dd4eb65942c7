package com.jalberia.ailv.eventbus;

/**
 * EventBus消息类
 */

public class MQTT_Event {
}
