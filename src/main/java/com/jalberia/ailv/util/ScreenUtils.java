/*
 * A static helper that reads the width of the activity's default display in pixels.
 */
package com.jalberia.ailv.util;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸
 */
public class ScreenUtils {

    /**
     * 屏幕宽度（像素）
     */
    public static int getScreenW(Activity activity) {
        // getMetrics fills this object in place rather than returning one.
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }
}
