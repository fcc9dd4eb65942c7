/*
 * Serializable member profile with getters only. A default instance has a null token and zero
 * numbers, which MyApplication's login check treats as logged out. No serialVersionUID is
 * declared, so one is computed from the class's fields and methods. Changing them can therefore
 * stop a previously cached user from being read back.
 */
package com.jalberia.ailv.models.login;

import java.io.Serializable;

/**
 * 会员信息，登录后由 MyApplication 保存在 ACache 的 "user" 下；空对象表示未登录
 */
public class UserModel implements Serializable {

    private int id;
    /**
     * An empty or null value makes MyApplication.onLoginFailure treat the user as already logged
     * out.
     */
    private String token;
    private String phone;
    private String nickname;
    private String image;
    private int authe_channel;
    private int xy_score;
    private int ismyj;
    private int bzj_state;
    private double balance;
    private double bond;
    private String mf_time;
    private String union_id;
    private String qq_open_id;

    public int getId() {
        return id;
    }

    public String getToken() {
        return token;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImage() {
        return image;
    }

    public int getAuthe_channel() {
        return authe_channel;
    }

    public int getXy_score() {
        return xy_score;
    }

    public int getIsmyj() {
        return ismyj;
    }

    public int getBzj_state() {
        return bzj_state;
    }

    public double getBalance() {
        return balance;
    }

    public double getBond() {
        return bond;
    }

    public String getMf_time() {
        return mf_time;
    }

    public String getUnion_id() {
        return union_id;
    }

    public String getQq_open_id() {
        return qq_open_id;
    }
}
