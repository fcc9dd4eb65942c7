/*
 * Read-only login response; any field that is never set stays null.
 */
package com.jalberia.ailv.models.login;

/**
 * 登录结果：token；微信登录需绑定手机时带 accesstoken 和 union_id
 */
public class LoginModel {

    private String token;
    private String accesstoken;
    private String union_id;

    public String getToken() {
        return token;
    }

    public String getAccesstoken() {
        return accesstoken;
    }

    public String getUnion_id() {
        return union_id;
    }
}
