/*
 * Runtime exception carrying a numeric result code and message. When the message is empty,
 * getMessage stores and returns a default Chinese text for codes 401 and 500.
 */
package com.jalberia.ailv.rxjava;

import android.text.TextUtils;

public class ApiException extends RuntimeException {

    public int code;
    public String message;

    public ApiException(int resultCode, String msg){
        this.code = resultCode;
        this.message = msg;
    }
    @Override
    public String getMessage() {
        // Other codes return the message unchanged, so it can be null if null was passed in.
        switch (code){
            case 401:
                if (TextUtils.isEmpty(message)){
                    message="登录失效，请重新登录";
                }
                break;
            case 500:
                if (TextUtils.isEmpty(message)){
                    message="服务器异常";
                }
                break;
        }
        return message;
    }

    public int getCode() {
        return code;
    }

}
