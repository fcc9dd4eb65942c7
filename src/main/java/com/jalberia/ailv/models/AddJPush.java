/*
 * Registration result holding an id that is read through a getter; the class has no setter.
 */
package com.jalberia.ailv.models;

/**
 * 极光推送设备登记结果
 */
public class AddJPush {

    private String id;

    public String getId() {
        return id;
    }
}
