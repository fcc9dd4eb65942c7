package com.garvatec.ble;

import java.util.UUID;

/**
 * 请求目标: "地址|服务|特征"
 */
public class f {

    public static String a(String address, String service, String characteristic) {
        return address + "|" + service + "|" + characteristic;
    }

    /**
     * 设备地址
     */
    public static String a(String target) {
        return target.substring(0, target.indexOf('|'));
    }

    /**
     * 特征 UUID 字符串
     */
    public static String b(String target) {
        return target.substring(target.lastIndexOf('|') + 1);
    }

    public static UUID c(String target) {
        return UUID.fromString(b(target));
    }
}
