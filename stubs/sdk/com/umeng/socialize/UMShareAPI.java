package com.umeng.socialize;

import android.content.Context;

import com.umeng.socialize.utils.DeviceConfig;

// Stand-in for UMeng share's UMShareAPI: setting the share SDK up keeps the application context.
public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            DeviceConfig.context = context.getApplicationContext();
            instance = new UMShareAPI();
        }
        return instance;
    }
}
