package com.garvatec.ble.toolbox;

import com.garvatec.ble.BleResponse;

/**
 * 协议层数据解析器
 */
public interface ResponseDataParser<T> {

    /**
     * 解析数据包
     * @param response 数据响应包
     * @return 解析后的数据对象
     */
    T parse(BleResponse response);
}
