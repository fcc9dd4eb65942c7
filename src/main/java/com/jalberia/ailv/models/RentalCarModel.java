/*
 * Read-only order record holding the order id and the id of the car it is for.
 */
package com.jalberia.ailv.models;

/**
 * 开始租车后生成的订单
 */
public class RentalCarModel {

    private int id;
    private int car_id;

    public int getId() {
        return id;
    }

    public int getCar_id() {
        return car_id;
    }
}
