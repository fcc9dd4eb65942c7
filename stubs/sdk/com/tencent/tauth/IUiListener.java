package com.tencent.tauth;

// Stand-in for the QQ SDK's IUiListener: told the result of a QQ sign-in.
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
