package com.baidu.mapapi;

import android.content.Context;

// Stand-in for the Baidu map SDK's SDKInitializer: keeps the application context the map SDK
// works with (its images are read through it); maps and images can't be made before it.
public class SDKInitializer {
    private static Context context;

    public static void initialize(Context context) {
        SDKInitializer.context = context.getApplicationContext();
    }

    /**
     * The context given to initialize; throws, as the map SDK does, when it was not called.
     */
    public static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("please invoke SDKInitializer.initialize(Context) function first");
        }
        return context;
    }
}
