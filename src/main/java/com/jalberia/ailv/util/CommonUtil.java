/*
 * A static check for a coordinate pair at the origin.
 */
package com.jalberia.ailv.util;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * 是否为 (0,0) 坐标（无效的轨迹点）
     */
    public static boolean isZeroPoint(double latitude, double longitude) {
        // A tolerance is used instead of ==, so tiny non-zero values still count as zero.
        return Math.abs(latitude) < 1e-6 && Math.abs(longitude) < 1e-6;
    }
}
