package com.tencent.mm.opensdk.utils;

// Stand-in for the WeChat OpenSDK's Log: writes to Android's log.
public final class Log {
    private Log() {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
