/*
 * Packs a device address, service and characteristic into one "a|s|c" target string and splits it
 * back apart.
 */
package com.garvatec.ble;

import java.util.UUID;

/**
 * 请求目标: "地址|服务|特征"
 */
public class BleTarget {

    public static String of(String address, String service, String characteristic) {
        return address + "|" + service + "|" + characteristic;
    }

    /**
     * 设备地址
     */
    public static String address(String target) {
        // Everything before the first '|'. A string with no '|' throws, because indexOf gives -1.
        return target.substring(0, target.indexOf('|'));
    }

    /**
     * 特征 UUID 字符串
     */
    public static String characteristic(String target) {
        // Everything after the last '|'. A string with no '|' comes back whole, because -1 + 1 is
        // 0.
        return target.substring(target.lastIndexOf('|') + 1);
    }

    public static UUID characteristicUuid(String target) {
        return UUID.fromString(characteristic(target));
    }
}
