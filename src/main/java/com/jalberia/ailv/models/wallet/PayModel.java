/*
 * Holds payment parameters read from JSON by Gson, as the SerializedName annotation implies. JSON
 * keys match the snake_case field names, and the class has getters only, so every value comes from
 * deserialization. One instance carries whichever fields the chosen payment channel sends; fields
 * that channel does not send stay null.
 */
package com.jalberia.ailv.models.wallet;

import com.google.gson.annotations.SerializedName;

/**
 * 支付参数：支付宝的订单字段，或微信支付的 PayReq 字段（timestamp、sign 两者共用）
 */
public class PayModel {

    private String app_id;
    private String biz_content;
    private String charset;
    private String format;
    private String method;
    private String notify_url;
    private String sign_type;
    private String timestamp;
    private String version;
    private String sign;
    private String appid;
    private String partnerid;
    private String prepayid;
    /**
     * The JSON key "package" is a Java reserved word, so the value is mapped onto mpackage and
     * read back through getMpackage.
     */
    @SerializedName("package")
    private String mpackage;
    private String noncestr;

    public String getApp_id() {
        return app_id;
    }

    public String getBiz_content() {
        return biz_content;
    }

    public String getCharset() {
        return charset;
    }

    public String getFormat() {
        return format;
    }

    public String getMethod() {
        return method;
    }

    public String getNotify_url() {
        return notify_url;
    }

    public String getSign_type() {
        return sign_type;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getVersion() {
        return version;
    }

    public String getSign() {
        return sign;
    }

    public String getAppid() {
        return appid;
    }

    public String getPartnerid() {
        return partnerid;
    }

    public String getPrepayid() {
        return prepayid;
    }

    public String getMpackage() {
        return mpackage;
    }

    public String getNoncestr() {
        return noncestr;
    }
}
