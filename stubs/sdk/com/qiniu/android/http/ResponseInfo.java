package com.qiniu.android.http;

// Stand-in for the Qiniu client's ResponseInfo: the status of an upload (200 when stored).
public final class ResponseInfo {
    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
