/*
 * Read-only reservation record with its id, its car id and the creation date kept as text.
 */
package com.jalberia.ailv.models;

/**
 * 预约单
 */
public class AppointModel {

    private int id;
    private int car_id;
    private String created_date;

    public int getId() {
        return id;
    }

    public int getCar_id() {
        return car_id;
    }

    public String getCreated_date() {
        return created_date;
    }
}
