package com.tencent.tauth;

// Stand-in for the QQ SDK's UiError: why a QQ call failed (the sign-in played here never fails).
public class UiError {
    public String errorMessage;
}
