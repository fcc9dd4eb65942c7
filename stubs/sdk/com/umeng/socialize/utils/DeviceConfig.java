package com.umeng.socialize.utils;

import android.content.Context;

// Stand-in for UMeng share's DeviceConfig: the application context, set when the share SDK is
// set up (UMShareAPI.get).
public class DeviceConfig {
    public static Context context;
}
