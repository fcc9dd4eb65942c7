/*
 * Generic response wrapper where T is the type of the data payload; the class exposes only
 * getters.
 */
package com.jalberia.ailv.models;

/**
 * 接口返回的统一外壳：code 200 为成功，data 为内容，msg 为提示
 */
public class BaseResponse<T> {

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
