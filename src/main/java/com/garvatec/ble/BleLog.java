/*
 * Debug logging switch: d formats its arguments with String.format and writes them to the Android
 * log under the BleLog tag only while DEBUG is true. The flag is static, so one setting applies
 * process-wide.
 */
package com.garvatec.ble;

import android.util.Log;

public class BleLog {
    private static final String TAG = "BleLog";
    private static boolean DEBUG = false;

    public static boolean isDEBUG() {
        return DEBUG;
    }

    public static void setDEBUG(boolean debug) {
        DEBUG = debug;
    }

    public static void d(String format, Object... args) {
        if (DEBUG) {
            Log.d(TAG, String.format(format, args));
        }
    }
}
